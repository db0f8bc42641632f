/*
 * Checks an own-token string and reports the connection it belongs to. The token is parsed, the
 * connection holding it is looked up, the connection must be a ConnectableConnection, and a
 * ValidateOwnTokenResult is built from it. Each step returns an Either, so the first failure
 * becomes the Left and the rest are skipped. This service only reads and triggers no events.
 */
package com.dravanix.trust_networks.domain.connection.application;

import static com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode.ACTION_NOT_POSSIBLE_IN_STATE;
import static com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN;
import static com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode.TOKEN_COULD_NOT_BE_PARSED;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.application.dto.ValidateOwnTokenResult;
import com.dravanix.trust_networks.domain.connection.model.ConnectableConnection;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;

import io.vavr.control.Either;
import io.vavr.control.Option;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class ValidateOwnTokenService {

    private final ConnectionReader connectionReader;

    /**
     * A token for an EstablishedConnection yields Right with state ESTABLISHED. A token for a
     * connection that is not a ConnectableConnection yields ACTION_NOT_POSSIBLE_IN_STATE. The
     * final flatMap(Result::success) re-wraps the value without changing it.
     */
    public Either<ConnectionError, ValidateOwnTokenResult> validate(String tokenString) {
        return validateOwnToken(tokenString)
                .flatMap(this::getConnection)
                .flatMap(this::ensureConnectionCanBeValidated)
                .map(ValidateOwnTokenResult::from)
                .flatMap(Result::success);
    }

    /**
     * The parser's error details are dropped here; callers see only the TOKEN_COULD_NOT_BE_PARSED
     * code.
     */
    private Either<ConnectionError, OpaqueToken> validateOwnToken(String ownTokenString) {
        return OpaqueToken.from(ownTokenString)
                .mapLeft(errors -> ConnectionDomainError.from(TOKEN_COULD_NOT_BE_PARSED));
    }


    private Either<ConnectionError, Connection> getConnection(OpaqueToken token) {
        return Option.ofOptional(connectionReader.findByOwnToken(token))
                .toEither(() -> ConnectionDomainError.from(NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN));
    }

    /**
     * filterOrElse keeps the Right only for ConnectableConnection instances, so the cast that
     * follows only ever sees that type.
     */
    private Either<ConnectionError, ConnectableConnection> ensureConnectionCanBeValidated(Connection connection) {
        return Result.<ConnectionError, Connection>success(connection)
                .filterOrElse(
                        ConnectableConnection.class::isInstance,
                        connection1 -> ConnectionDomainError.from(ACTION_NOT_POSSIBLE_IN_STATE))
                .map(connection1 -> (ConnectableConnection) connection1);
    }
}
