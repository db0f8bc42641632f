/*
 * Reasons a single argument fails validation.
 */
package com.dravanix.domain.commons.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Each constant carries a dotted lowercase key that getErrorCode returns through the Lombok
 * getter, so callers of ErrorCode see "below.minimum" for BELOW_MINIMUM, not the constant's name.
 */
@AllArgsConstructor
public enum ValidationErrorCode implements ErrorCode {
    ALREADY_EXISTS("already.exists"),
    BELOW_MINIMUM("below.minimum"),
    BLANK("blank"),
    CONTAINS_CONTEXTUAL_DUPLICATES("contains.contextual.duplicates"),
    CONTAINS_INVALID_CHARACTER("contains.invalid.character"),
    DOES_NOT_EXIST("does.not.exist"),
    EXCEEDS_MAXIMUM("exceeds.maximum"),
    FOR_MULTIPLE_DATAROOMS("for.multiple.datarooms"),
    FOR_MULTIPLE_USERS("for.multiple.users"),
    INVALID("invalid"),
    IS_DELETED("is.deleted"),
    IS_GROUP_DERIVED("is.group.derived"),
    IS_NEGATIVE("is.negative"),
    IS_NOT_AUTHORIZED("is.not.authorized"),
    IS_NOT_POSITIVE("is.not.positive"),
    LONGER_THAN_ALLOWED("longer.than.allowed"),
    MAX_FILE_SIZE_EXCEEDED("max.file.size.exceeded"),
    NOT_AN_ALLOWED_VALUE("not.an.allowed.value"),
    NOT_AN_URL("not.an.url"),
    SCHEME_IS_NOT_HTTPS("scheme.is.not.https"),
    TOO_MANY_IDS("too.many.ids");

    /**
     * The key is fixed per constant by the enum constructor Lombok generates. Renaming a constant
     * leaves its key unchanged, while editing the string changes what callers receive.
     */
    @Getter
    final String errorCode;
}
