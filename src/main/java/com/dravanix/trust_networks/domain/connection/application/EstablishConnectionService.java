/*
 * Establishes a connection by testing the partner server. The service loads the connection and
 * requires it to be in the ReadyToTestConnection state. It then lets the connection run its own
 * test using the testing and capabilities ports, and passes a successful result to the connection
 * trigger. No authentication check happens here, and each failure returns as a ConnectionError on
 * the left.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ReadyToTestConnection;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@AllArgsConstructor
public class EstablishConnectionService {
    private final ConnectionTestingPort connectionTestingPort;
    private final ConnectionReader connectionReader;
    private final ConnectionTrigger connectionTrigger;
    private final PartnerCapabilitiesPort partnerCapabilitiesPort;

    /**
     * The connection-level test receives both ports, so it can contact the partner server and read
     * its capabilities. Only the test's right value reaches the trigger, and the logged connection
     * is whatever the trigger returns.
     */
    public Either<ConnectionError, Connection> establish(UUID connectionId) {
        return getValidConnection(connectionId)
                .flatMap(this::ensureIsReadyToTestState)
                .flatMap(connection -> connection.testConnectionToPartnerServer(connectionTestingPort, partnerCapabilitiesPort)
                        .flatMap(successful -> Result.success(connectionTrigger.trigger(successful))))
                .peek(connection -> log.info("Connection '{}' with partner URL '{}' successfully established [{}]", connection.getConnectionId().getId(), connection.getPartnerUrl().getUrl(), connection.getClass().getSimpleName()));
    }

    private Either<ConnectionError, Connection> getValidConnection(UUID connectionId) {
        return Option.ofOptional(connectionReader.findByConnectionId(ConnectionId.from(connectionId)))
                .toEither(() -> ConnectionDomainError.from(ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID));
    }

    /**
     * Any other state fails with ACTION_NOT_POSSIBLE_IN_STATE. The cast cannot fail, because the
     * filter lets only ReadyToTestConnection instances through.
     */
    private Either<ConnectionError, ReadyToTestConnection> ensureIsReadyToTestState(Connection connection) {
        return Result.<ConnectionError, Connection>success(connection)
                .filterOrElse(
                        ReadyToTestConnection.class::isInstance,
                        unexpected -> ConnectionDomainError.from(ConnectionErrorCode.ACTION_NOT_POSSIBLE_IN_STATE)
                )
                .map(ReadyToTestConnection.class::cast);
    }
}
