/*
 * Reasons that content classification can fail. Each constant carries the dotted message key that
 * getErrorCode returns; USER_IS_NOT_AUTHORIZED uses a key without the classification prefix.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import lombok.Getter;

public enum DataroomContentClassificationErrorCode implements DataroomContentErrorCode {

    UNKNOWN_ERROR("dataroom.content.classification.unknown.error"),
    CONTENT_CANNOT_BE_CLASSIFIED("dataroom.content.classification.content.cannot.be.classified"),
    USER_IS_NOT_AUTHORIZED("user.is.not.authorized"),
    /**
     * The two string parts join into one continuous key, with ".classified" as its final segment.
     */
    PUBLICLY_SHARED_CONTENT_CANNOT_BE_CLASSIFIED("dataroom.content.classification.publicly.shared.content.cannot.be" +
            ".classified");
    @Getter
    final String errorCode;

    DataroomContentClassificationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
