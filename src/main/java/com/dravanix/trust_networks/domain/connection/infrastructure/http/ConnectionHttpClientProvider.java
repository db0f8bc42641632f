/*
 * Creates partner server connectors that all share one outbound OkHttp client built at
 * construction. A connector can be built from a partner URL and raw token, sent as X-API-Token. It
 * can also be built from a PartnerServerConnector. Connection-based connectors send their stored
 * token the same way. Peer-based ones get a freshly created peer token, sent as X-Peer-Token.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import com.dravanix.config.application.OutboundHttpClientProvider;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.peer.infrastructure.http.PeerToken;

import io.vavr.control.Either;

import lombok.extern.log4j.Log4j2;

import okhttp3.OkHttpClient;

import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ConnectionHttpClientProvider implements ConnectorToPartnerServerProvider {

    private final OkHttpClient httpClientPool;

    public ConnectionHttpClientProvider(OutboundHttpClientProvider httpClients) {
        // Built once, so every client derived from it shares its connection pool.
        this.httpClientPool = httpClients.build();
    }

    @Override
    public ConnectorToPartnerServer create(String partnerUrl, String partnerToken) {
        return ConnectionHttpClient.from(httpClientPool, partnerUrl, "X-API-Token", partnerToken);
    }

    @Override
    public Either<ConnectorError, ConnectorToPartnerServer> create(PartnerServerConnector connector) {
        // The switch has no default, so it compiles only because these two cases cover every
        // connector; adding a variant requires a case here.
        return switch (connector) {
            case PartnerServerConnector.ConnectionBased connectionBased -> createFor(connectionBased);
            case PartnerServerConnector.PeerBased peerBased -> createFor(peerBased);
        };
    }

    private Either<ConnectorError, ConnectorToPartnerServer> createFor(PartnerServerConnector.ConnectionBased connectionBased) {
        return Result.success(ConnectionHttpClient.from(httpClientPool, connectionBased.getPartnerUrl(), "X-API-Token", connectionBased.getPartnerToken()));
    }

    private Either<ConnectorError, ConnectorToPartnerServer> createFor(PartnerServerConnector.PeerBased peerBased) {
        // A new token is created on every call from the peer's active key and id; on failure the
        // result is TOKEN_CREATION_FAILED and no client is made.
        var token = PeerToken.createForPeer(peerBased.getActiveKey(), peerBased.getPeerId());
        if (token.isLeft()) {
            return Result.fail(ConnectorError.TOKEN_CREATION_FAILED);
        }
        return Result.success(
            ConnectionHttpClient.from(httpClientPool, peerBased.getPartnerUrl(), "X-Peer-Token", token.get())
        );
    }

}
