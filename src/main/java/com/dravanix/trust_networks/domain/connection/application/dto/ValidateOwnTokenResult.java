/*
 * Immutable snapshot of a connectable connection, returned by ValidateOwnTokenService. It copies
 * the connection's id, creator, partner URL and connection user id, and reduces its subtype to a
 * ConnectionState.
 */
package com.dravanix.trust_networks.domain.connection.application.dto;

import com.dravanix.trust_networks.domain.connection.model.ConnectableConnection;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.user.model.UserId;

public record ValidateOwnTokenResult(
        ConnectionId connectionId,
        UserId createdBy,
        PartnerUrl partnerUrl,
        ConnectionState connectionState,
        UserId connectionUserId) {

    public static ValidateOwnTokenResult from(ConnectableConnection connection) {
        return new ValidateOwnTokenResult(
                connection.getConnectionId(),
                connection.getCreatedBy(),
                connection.getPartnerUrl(),
                mapConnectionToState(connection),
                connection.getConnectionUserId()
        );
    }

    /**
     * Only EstablishedConnection maps to ESTABLISHED; any other subtype, including one added
     * later, falls through to PENDING, so a new state needs its own branch here.
     */
    private static ConnectionState mapConnectionToState(Connection connection) {
        if (connection instanceof EstablishedConnection) {
            return ConnectionState.ESTABLISHED;
        }
        return ConnectionState.PENDING;
    }
}
