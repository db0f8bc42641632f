package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;

/**
 * Factory for creating {@link ForwardingTarget} instances.
 * The application service uses this factory to create the appropriate forwarding target
 * without knowing the underlying transport mechanism.
 */
public interface ForwardingTargetFactory {

    /**
     * Creates a new forwarding target for the given partner server connection.
     *
     * @param connectorToPartnerServer the connector to the partner server
     * @return a new ForwardingTarget instance
     */
    ForwardingTarget create(ConnectorToPartnerServer connectorToPartnerServer);
}
