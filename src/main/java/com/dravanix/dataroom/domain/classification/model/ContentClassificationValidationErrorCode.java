/*
 * Lists validation failure reasons for classification with their dotted codes. FILE_NOT_FOUND and
 * USER_IS_NOT_AUTHORIZED use the same strings as the domain error enum, so the string alone does
 * not show which enum produced it.
 */
package com.dravanix.dataroom.domain.classification.model;

import lombok.Getter;

@Getter
public enum ContentClassificationValidationErrorCode implements ContentClassificationErrorCode {
    CLASSIFICATION_IS_INVALID("classification.is.invalid"),
    FILE_NOT_FOUND("file.not.found"),
    USER_IS_NOT_AUTHORIZED("user.is.not.authorized");

    ContentClassificationValidationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    final String errorCode;
}
