/*
 * Deletes a connection on behalf of an authenticated admin, all within one transaction. The admin
 * check runs first. The connection is then loaded, its partner is told about the deletion if the
 * connection is established, and the connection is deleted through the DeleteConnection model. The
 * deletion result goes through the connection trigger, and the method reports whether the
 * triggered outcome is a DeletedConnection. Any failing step short-circuits the vavr chain and
 * returns its ConnectionError on the left, so later steps never run.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.BaseConnectionService;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.DeleteConnection;
import com.dravanix.trust_networks.domain.connection.model.DeletedConnection;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Log4j2
@AllArgsConstructor
public class DeleteConnectionService extends BaseConnectionService {
    private final AuthenticationService authenticationService;
    private final ConnectionReader connectionReader;
    private final DeleteConnection deleteConnection;
    private final ConnectionTrigger connectionTrigger;
    private final PartnerNotificationPort partnerNotificationPort;
    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;

    /**
     * Implements the abstract accessor so that BaseConnectionService can use this service's
     * AuthenticationService, for example in getAuthenticatedAdminNew.
     */
    @Override
    public AuthenticationService getAuthenticationService() {
        return this.authenticationService;
    }

    /**
     * Any authentication failure is replaced by USER_IS_NOT_AUTHENTICATED, whatever its reason.
     * The partner is notified before deleteConnection::delete runs, and only when the lookup
     * succeeded. The result is right(true) only if the triggered connection is a
     * DeletedConnection; a trigger that yields another state gives right(false), not an error. A
     * left value is an ordinary return, so by Spring's rules it does not by itself roll back the
     * transaction.
     */
    @Transactional
    public Either<ConnectionError, Boolean> delete(UUID connectionId) {
        final ConnectionId id = ConnectionId.from(connectionId);
        log.info("Delete connection with id {}", id);
        return getAuthenticatedAdminNew().<ConnectionError>mapLeft(e -> ConnectionDomainError.from(ConnectionErrorCode.USER_IS_NOT_AUTHENTICATED))
                .flatMap(user -> getValidConnection(id)
                .peek(this::notifyPartnerAboutDeletion)
                .flatMap(deleteConnection::delete)
                .flatMap(deleted -> Result.success(this.connectionTrigger.trigger(deleted)))
                .peek(connection -> {
                    // Only a real deletion is logged; a right(false) outcome passes through
                    // silently.
                    if (connection instanceof DeletedConnection) {
                        log.info("Connection '{}' with partner URL '{}' deleted [{}]", connection.getConnectionId().getId(), connection.getPartnerUrl().getUrl(), connection.getClass().getSimpleName());
                    }
                })
                .map(DeletedConnection.class::isInstance));
    }

    /**
     * Only an EstablishedConnection carries a partner token to authenticate the notification, so
     * connections in any other state are deleted without contacting the partner. This method
     * returns nothing, and the chain cannot see or react to the notification's outcome.
     */
    private void notifyPartnerAboutDeletion(Connection connection) {
        if (connection instanceof EstablishedConnection establishedConnection) {
            final ConnectorToPartnerServer server = connectorToPartnerServerProvider.create(establishedConnection);
            partnerNotificationPort.notifyPartnerAboutConnectionDeletion(
                    server,
                    establishedConnection.getPartnerToken().getValue()
            );
        }
    }

    /**
     * Turns the reader's Optional into an Either, so a missing id stops the chain with
     * NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID.
     */
    private Either<ConnectionError, Connection> getValidConnection(ConnectionId connectionId) {
        return Option.ofOptional(connectionReader.findByConnectionId(connectionId))
                .toEither(() -> ConnectionDomainError.from(ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID));
    }
}
