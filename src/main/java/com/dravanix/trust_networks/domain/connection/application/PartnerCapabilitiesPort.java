/*
 * Outbound port for fetching a partner's advertised capabilities, either through a server
 * connector or from a partner URL plus that partner's opaque token. An empty Optional means no
 * capabilities were obtained.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import java.util.Optional;

public interface PartnerCapabilitiesPort {
    Optional<Capabilities> load(PartnerServerConnector connector);

    /**
     * @param partnerUrl Url
     * @param token opaque token of the partner
     * @return capabilities of that partner
     */
    Optional<Capabilities> load(PartnerUrl partnerUrl, OpaqueToken token);
}
