/*
 * Spring service that turns a partner server connector into an E2eeAccessTarget, reusing the
 * shared connector provider for connection setup and wrapping its result in the HTTP client.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.http;

import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.e2ee_access.model.E2eeAccessTarget;
import com.dravanix.trust_networks.domain.e2ee_access.model.E2eeAccessTargetFactory;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class HttpE2eeAccessTargetFactory implements E2eeAccessTargetFactory {

    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;

    @Override
    public Either<ConnectorError, E2eeAccessTarget> create(PartnerServerConnector connector) {
        // Either.map wraps only a created connector; a ConnectorError from the provider is
        // returned unchanged and no client is built.
        return connectorToPartnerServerProvider
                .create(connector)
                .map(HttpE2eeAccessTargetClient::new);
    }
}
