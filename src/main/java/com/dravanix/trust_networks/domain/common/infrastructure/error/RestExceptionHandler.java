/*
 * Turns each ConnectionErrorException reaching a controller into a JSON ErrorResponse whose error
 * field is the code string, with the HTTP status chosen from that same string.
 */
package com.dravanix.trust_networks.domain.common.infrastructure.error;

import com.dravanix.domain.commons.model.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class RestExceptionHandler {

    @ExceptionHandler(ConnectionErrorException.class)
    public ResponseEntity<ErrorResponse> handleConnectionError(ConnectionErrorException ex) {
        // Metadata is null, so the inclusion rule drops it; for token.could.not.be.parsed the body
        // is {"error":"token.could.not.be.parsed"} with status 400.
        var errorResponse = new ErrorResponse(ex.getErrorReason().getErrorCode(), null);
        var status = mapToHttpStatus(ex.getErrorReason());
        return new ResponseEntity<>(errorResponse, status);
    }

    private static HttpStatus mapToHttpStatus(ErrorCode error) {
        // Matching uses the raw code strings, including camelCase ones, so a renamed or
        // reformatted code no longer matches its case and falls to the default.
        return switch (error.getErrorCode()) {
            case "no.connection.was.found.for.given.id" -> HttpStatus.NOT_FOUND;
            case "user.is.not.authenticated",
                 "user.is.not.authorized.to.interact.with.connection",
                 "manual.connections.disabled" -> HttpStatus.FORBIDDEN;
            case "partner.url.could.not.be.parsed",
                 "token.could.not.be.parsed",
                 "connectionAlreadyDefinedForPartnerUrl",
                 "action.not.possible.in.state",
                 "connection.test.not.successful",
                 "forward.email.domain.name.could.not.be.parsed",
                 "forward.email.domain.name.already.set",
                 "forwardEmailDomainNameAlreadyExists",
                 "forward.email.domain.name.not.found" -> HttpStatus.BAD_REQUEST;
            // Any code not listed above, including codes added later, produces 500.
            default -> HttpStatus.INTERNAL_SERVER_ERROR;
        };
    }
}
