/*
 * Handles a partner's notice that it deleted a connection: the raw own-token string is parsed, the
 * connection holding that token is looked up, a PartnerConnectionDeleted event for it goes to
 * ConnectionTrigger, and the type of the connection that the trigger returns decides the boolean
 * result. Every step yields an Either, so the first parse or lookup failure becomes the Left and
 * the later steps are skipped. The lookup and the trigger run inside one transaction.
 */
package com.dravanix.trust_networks.domain.connection.application;

import static com.dravanix.domain.commons.model.Result.success;
import static com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN;
import static com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode.TOKEN_COULD_NOT_BE_PARSED;

import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerDeletedConnection;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionValidationError;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerConnectionDeleted;

import io.vavr.control.Either;
import io.vavr.control.Option;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Log4j2
@Service
public class PartnerConnectionDeletedService {

    private final ConnectionReader connectionReader;
    private final ConnectionTrigger connectionTrigger;

    /**
     * Spring rolls the transaction back by default if the trigger throws a runtime exception, so
     * the event is not left half applied.
     */
    @Transactional
    public Either<ConnectionError, Boolean> partnerConnectionDeleted(String ownTokenString) {
        // Returns Right(true) only when the trigger returns a PartnerDeletedConnection, and
        // Right(false) for any other connection type. An unparseable token or an unknown token
        // gives a Left, and then no event is triggered.
        return validateOwnToken(ownTokenString)
                .flatMap(token -> getValidConnection(token)
                        .flatMap(connection -> success(
                                connectionTrigger.trigger(PartnerConnectionDeleted.now(connection.getConnectionId()))
                        ))
                        .peek(connection -> {
                            // The log line is written only for a PartnerDeletedConnection; any
                            // other returned type passes through silently and maps to false below.
                            if (connection instanceof PartnerDeletedConnection) {
                                log.info("Partner deleted connection '{}' with partner URL '{}' [{}]",
                                        connection.getConnectionId().getId(),
                                        connection.getPartnerUrl().getUrl(),
                                        connection.getClass().getSimpleName());
                            }
                        })
                        .map(PartnerDeletedConnection.class::isInstance)
                );
    }

    /**
     * Keeps the parser's error list inside a ConnectionValidationError under
     * TOKEN_COULD_NOT_BE_PARSED, whereas ValidateOwnTokenService keeps only the code.
     */
    private Either<ConnectionError, OpaqueToken> validateOwnToken(String ownTokenString) {
        return OpaqueToken.from(ownTokenString)
                .mapLeft(errors -> ConnectionValidationError.from(
                        TOKEN_COULD_NOT_BE_PARSED,
                        errors
                ));
    }

    /**
     * An empty Optional from the reader becomes a Left carrying
     * NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN.
     */
    private Either<ConnectionError, Connection> getValidConnection(OpaqueToken ownToken) {
        return Option.ofOptional(connectionReader.findByOwnToken(ownToken))
                .toEither(() -> ConnectionDomainError.from(NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN));
    }
}
