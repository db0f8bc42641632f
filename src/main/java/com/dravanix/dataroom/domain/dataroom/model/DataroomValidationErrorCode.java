/*
 * Enumerates the validation failures a dataroom operation can report, each carrying a dotted
 * string key exposed through getErrorCode as DataroomErrorCode requires.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum DataroomValidationErrorCode implements DataroomErrorCode {

    CONTENT_ID_IS_NOT_VALID("content.id.is.not.valid"),
    COULD_NOT_DELETE_DATAROOM("could.not.delete.dataroom"),
    DATAROOM_ID_IS_NOT_VALID("dataroom.id.is.not.valid"),
    DATAROOM_NAME_IS_NOT_VALID("dataroom.name.is.not.valid"),
    EMAIL_ADDRESS_IS_NOT_VALID("email.address.is.not.valid"),
    PARENT_ID_IS_NOT_VALID("parent.id.is.not.valid"),
    PARENT_ID_BELONGS_TO_NEITHER_DATAROOM_NOR_FOLDER("parent.id.belongs.to.neither.dataroom.nor.folder"),
    USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
    /**
     * This key does not mirror the constant name word for word, so code matching on the string
     * must use user.not.exist exactly.
     */
    USER_DOES_NOT_EXIST("user.not.exist"),
    USER_IS_NOT_ADMIN("user.is.not.admin"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist");

    @Getter
    String errorCode;
}
