/*
 * Outbound port through which the application tells a partner server that a connection was
 * deleted; ConnectionInfrastructure implements it.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;

public interface PartnerNotificationPort {

    void notifyPartnerAboutConnectionDeletion(ConnectorToPartnerServer connectorToPartnerServer, String partnerToken);
}
