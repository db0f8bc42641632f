/*
 * The program's error mapping for REST: an error the code raises for a caller's mistake reaches
 * the caller as the 4xx it means, with the error code as {"error": code}, instead of a 500.
 */
package com.dravanix.server;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileErrorCode;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ApiExceptionHandler {

    @ExceptionHandler(com.dravanix.secumails.domain.iee_config.infrastructure.error.ProfileErrorException.class)
    public ResponseEntity<Map<String, String>> handleIeeProfileError(
            com.dravanix.secumails.domain.iee_config.infrastructure.error.ProfileErrorException ex) {
        return profileError(ex.getErrorReason());
    }

    @ExceptionHandler(com.dravanix.secumails.domain.o365_config.infrastructure.error.ProfileErrorException.class)
    public ResponseEntity<Map<String, String>> handleO365ProfileError(
            com.dravanix.secumails.domain.o365_config.infrastructure.error.ProfileErrorException ex) {
        return profileError(ex.getErrorReason());
    }

    private static ResponseEntity<Map<String, String>> profileError(ErrorCode reason) {
        HttpStatus status = switch (reason) {
            case ProfileErrorCode.PROFILE_NOT_FOUND -> HttpStatus.NOT_FOUND;
            case ProfileErrorCode.PROFILE_COULD_NOT_BE_DELETED -> HttpStatus.INTERNAL_SERVER_ERROR;
            default -> HttpStatus.BAD_REQUEST;
        };
        return ResponseEntity.status(status).body(Map.of("error", reason.getErrorCode()));
    }
}
