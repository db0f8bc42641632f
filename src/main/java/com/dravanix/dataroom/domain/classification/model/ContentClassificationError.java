/*
 * Lists the errors that classification operations can report. Each carries a dotted string code
 * that getErrorCode returns through ContentClassificationErrorCode.
 */
package com.dravanix.dataroom.domain.classification.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ContentClassificationError implements ContentClassificationErrorCode {

    CLASSIFICATION_IS_INVALID("classification.is.invalid"),
    CLASSIFICATION_OPERATION_IS_INVALID("classification.operation.is.invalid"),
    CLASSIFICATION_NOT_SET("classification.not.set"),
    ;

    @Getter
    final String errorCode;
}
