/*
 * Makes connectors to partner servers: from a URL and the partner's token, from an established
 * connection, or from a connection- or peer-based partner.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import io.vavr.control.Either;

public interface ConnectorToPartnerServerProvider {

    ConnectorToPartnerServer create(String partnerUrl, String partnerToken);

    Either<ConnectorError, ConnectorToPartnerServer> create(PartnerServerConnector connector);

    default ConnectorToPartnerServer create(final EstablishedConnection connection) {
        return create(connection.getPartnerUrl().getUrl().toString(), connection.getPartnerToken().getValue());
    }
}
