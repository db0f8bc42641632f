/*
 * JSON error body with a code and optional metadata; NON_EMPTY omits null or empty fields, so the
 * one-argument factory emits only the error.
 */
package com.dravanix.trust_networks.domain.common.infrastructure.error;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public record ErrorResponse(String error, Map<String, String> metadata) {
    public static ErrorResponse from(String error) {
        return from(error, null);
    }

    public static ErrorResponse from(String error, Map<String, String> metadata) {
        return new ErrorResponse(error, metadata);
    }
}
