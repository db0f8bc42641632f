package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticationResult;
import com.dravanix.trust_networks.domain.authentication.model.error.AuthenticationError;

import io.vavr.control.Either;

/**
 * Port for token authentication.
 */
public interface TokenAuthenticator {

    /**
     * Authenticate a token string.
     *
     * @param tokenString the token as provided by the caller
     * @return Either AuthenticationError (left) or AuthenticationResult (right)
     */
    Either<AuthenticationError, AuthenticationResult> authenticate(String tokenString);

}
