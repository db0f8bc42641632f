/*
 * Enumerates the content-level validation failures, each pairing a constant with the dotted string
 * key exposed through the Lombok-generated getErrorCode.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum DataroomContentValidationErrorCode implements DataroomContentErrorCode {
    USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
    PARENTID_VALIDATION_ERROR("parentid.validation.error"),
    CONTENTID_VALIDATION_ERROR("contentid.validation.error"),
    USER_HAS_NO_ACCESS_TO_PARENT("user.has.no.access.to.parent");

    final String errorCode;

}
