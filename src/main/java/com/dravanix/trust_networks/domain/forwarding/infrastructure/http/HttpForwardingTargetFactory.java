/*
 * Spring-managed ForwardingTargetFactory that gives the application service an HTTP-backed
 * ForwardingTarget for each partner connection.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.http;

import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTarget;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTargetFactory;

import org.springframework.stereotype.Service;

/**
 * Factory for creating HTTP-based forwarding targets.
 * Uses {@link ConnectorToPartnerServer}s for HTTP-based forwarding.
 */
@Service
public class HttpForwardingTargetFactory implements ForwardingTargetFactory {

    @Override
    public ForwardingTarget create(ConnectorToPartnerServer connectorToPartnerServer) {
        // Each call builds a new HttpForwardingDeliveryClient bound to the given connector; no
        // client is kept or shared between calls.
        return new HttpForwardingDeliveryClient(connectorToPartnerServer);
    }
}
