/*
 * Tells a partner server that this side deleted the connection, sending the partner's token, by
 * which the partner finds its side. A failure is only logged: the deletion here goes on.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import com.dravanix.trust_networks.domain.connection.infrastructure.controller.ConnectionController;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.PartnerConnectionDeletedRequest;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.PartnerResponseLog;

import lombok.extern.log4j.Log4j2;


import org.springframework.stereotype.Service;

@Service
@Log4j2
public class PartnerNotificationClient {

    public void notifyPartnerAboutConnectionDeletion(final ConnectorToPartnerServer connector, final String partnerToken) {
        final var result = connector.postJson(ConnectionController.PARTNER_CONNECTION_DELETED_PATH,
                new PartnerConnectionDeletedRequest(partnerToken), Void.class, PartnerResponseLog::truncateBodyForLog);
        if (result.getException() != null) {
            log.warn("Could not notify partner {} about the deleted connection", connector.getPartnerUrl(), result.getException());
        } else if (!result.wasSuccessfulWithResponse()) {
            log.warn("Partner {} answered the deletion notice with status {}: {}", connector.getPartnerUrl(),
                    result.getStatusCode(), result.getError());
        }
    }
}
