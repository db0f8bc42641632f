/*
 * Contract for errors that expose a string code through getErrorCode.
 */
package com.dravanix.dataroom.domain.classification.model;

public interface ContentClassificationErrorCode {

    String getErrorCode();
}
