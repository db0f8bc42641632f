/*
 * A machine-readable error code, e.g. the name of an error enum constant.
 */
package com.dravanix.domain.commons.model;

public interface ErrorCode {

    String getErrorCode();
}
