/*
 * One adapter implements four application ports. Reads and event triggering go to
 * ConnectionDatabaseRepository, and partner connection tests go through ConnectionTestingClient
 * using a connector from ConnectorToPartnerServerProvider. Deletion notices are passed to
 * PartnerNotificationClient. It holds no state beyond these collaborators, and its finders return
 * connections in any state.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure;

import com.dravanix.trust_networks.domain.connection.application.ConnectionReader;
import com.dravanix.trust_networks.domain.connection.application.ConnectionTestingPort;
import com.dravanix.trust_networks.domain.connection.application.ConnectionTrigger;
import com.dravanix.trust_networks.domain.connection.application.PartnerNotificationPort;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionDatabaseRepository;
import com.dravanix.trust_networks.domain.connection.infrastructure.http.ConnectionTestingClient;
import com.dravanix.trust_networks.domain.connection.infrastructure.http.PartnerNotificationClient;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionEvent;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class ConnectionInfrastructure implements
        ConnectionTestingPort,
        ConnectionReader,
        ConnectionTrigger,
        PartnerNotificationPort {

    private final ConnectionDatabaseRepository connectionDatabaseRepository;
    private final ConnectionTestingClient connectionTestingClient;
    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;
    private final PartnerNotificationClient partnerNotificationClient;

    @Override
    public Optional<Connection> findByConnectionId(ConnectionId connectionId) {
        return connectionDatabaseRepository.findConnectionByConnectionId(connectionId);
    }

    @Override
    public Optional<Connection> findByOwnToken(OpaqueToken token) {
        return connectionDatabaseRepository.findConnectionByOwnToken(token);
    }

    /**
     * The email-domain and partner-URL lookups unwrap their value objects to raw values, while the
     * id and token lookups pass the value objects on as they are.
     */
    @Override
    public Optional<Connection> findByEmailDomain(ForwardEmailDomainName emailDomain) {
        return connectionDatabaseRepository.findConnectionByForwardEmailDomain(emailDomain.getValue());
    }

    @Override
    public Optional<Connection> findByPartnerUrl(PartnerUrl partnerUrl) {
        return connectionDatabaseRepository.findConnectionByPartnerUrl(partnerUrl.getUrl());
    }

    @Override
    public Connection trigger(ConnectionEvent event) {
        return connectionDatabaseRepository.trigger(event);
    }

    @Override
    public Page<Connection> findAll(Pageable pageable) {
        return connectionDatabaseRepository.findAllConnections(pageable);
    }

    @Override
    public boolean isEmailDomainInTrustNetwork(ForwardEmailDomainName emailDomain) {
        return connectionDatabaseRepository.hasEstablishedConnectionWithEmailDomain(emailDomain.getValue());
    }

    @Override
    public boolean testConnectionToPartner(PartnerUrl partnerUrl, OpaqueToken partnerToken) {
        return connectionTestingClient.testConnectionToPartner(
                connectorToPartnerServerProvider.create(partnerUrl.getUrl().toString(), partnerToken.getValue()));
    }

    @Override
    public void notifyPartnerAboutConnectionDeletion(ConnectorToPartnerServer httpClient, String partnerToken) {
        partnerNotificationClient.notifyPartnerAboutConnectionDeletion(httpClient, partnerToken);
    }
}
