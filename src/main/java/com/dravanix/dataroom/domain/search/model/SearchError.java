/*
 * Common contract for search errors, each exposing a validation reason code.
 */
package com.dravanix.dataroom.domain.search.model;

public interface SearchError {

    SearchValidationErrorCode getReason();
}
