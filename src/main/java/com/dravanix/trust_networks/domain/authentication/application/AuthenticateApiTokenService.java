/*
 * Turns a raw token string into an authentication outcome. It delegates the check to
 * ValidateOwnTokenService, maps connection failures to authentication error codes, and on success
 * converts the validation result into an AuthenticationResult. A success also publishes a
 * PartnerSuccessfulAuthenticated event through AuthenticationInfrastructure before the value is
 * returned; a failure publishes nothing. The class implements the TokenAuthenticator port that
 * TokenValidator consumes.
 */
package com.dravanix.trust_networks.domain.authentication.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticationResult;
import com.dravanix.trust_networks.domain.authentication.infrastructure.AuthenticationInfrastructure;
import com.dravanix.trust_networks.domain.authentication.infrastructure.validation.TokenAuthenticator;
import com.dravanix.trust_networks.domain.authentication.model.PartnerSuccessfulAuthenticated;
import com.dravanix.trust_networks.domain.authentication.model.error.AuthenticationDomainError;
import com.dravanix.trust_networks.domain.authentication.model.error.AuthenticationError;
import com.dravanix.trust_networks.domain.authentication.model.error.AuthenticationErrorCode;
import com.dravanix.trust_networks.domain.connection.application.ValidateOwnTokenService;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AuthenticateApiTokenService implements TokenAuthenticator {
    private final ValidateOwnTokenService validateOwnTokenService;
    private final AuthenticationInfrastructure authenticationInfrastructure;

    @Override
    public Either<AuthenticationError, AuthenticationResult> authenticate(String tokenString) {

        // The order matters. mapLeft rewrites only the failure side and map converts only the
        // success side. peek runs the event publication only for a right value, so a rejected
        // token never emits an event. The success value is finally passed through Result::success,
        // and the Either that call returns becomes the method result.
        return validateOwnTokenService.validate(tokenString)
            .mapLeft(this::mapError)
            .map(AuthenticationResult::from)
            .peek(this::publishAuthenticationEvent)
            .flatMap(Result::success);
    }

    /**
     * The event is built from the connection id alone; no other field of the result reaches it.
     */
    private void publishAuthenticationEvent(AuthenticationResult authenticationResult) {
        this.authenticationInfrastructure.trigger(PartnerSuccessfulAuthenticated.now(authenticationResult.connectionId()));
    }

    private AuthenticationError mapError(ConnectionError error) {
        // Only two connection reasons get specific codes. Every other reason, including any added
        // later, collapses to ERROR_DURING_AUTHENTICATION unless a case is added here.
        var authError = switch (error.getReason()) {
            case ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN -> AuthenticationErrorCode.NO_CONNECTION_FOUND_FOR_TOKEN;
            case ConnectionErrorCode.TOKEN_COULD_NOT_BE_PARSED -> AuthenticationErrorCode.INVALID_TOKEN_FORMAT;
            default -> AuthenticationErrorCode.ERROR_DURING_AUTHENTICATION;
        };
        return AuthenticationDomainError.from(authError);
    }

}
