/*
 * Lists domain failure reasons for classification, each tied to a dotted error code string exposed
 * through the Lombok getter.
 */
package com.dravanix.dataroom.domain.classification.model;

import lombok.Getter;

@Getter
public enum ContentClassificationDomainErrorCode implements ContentClassificationErrorCode {
    USER_IS_NOT_AUTHORIZED("user.is.not.authorized"),
    FILE_NOT_FOUND("file.not.found");

    ContentClassificationDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    final String errorCode;
}
