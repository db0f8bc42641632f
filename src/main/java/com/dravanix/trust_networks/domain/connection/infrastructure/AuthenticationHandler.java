/*
 * Links authentication to connection setup: when a PartnerSuccessfulAuthenticated event is
 * published, its connection id is passed to EstablishConnectionService.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure;

import com.dravanix.trust_networks.domain.authentication.model.PartnerSuccessfulAuthenticated;
import com.dravanix.trust_networks.domain.connection.application.EstablishConnectionService;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class AuthenticationHandler {

    private final EstablishConnectionService establishConnectionService;

    @EventListener(PartnerSuccessfulAuthenticated.class)
    @Async
    public void onPartnerSuccessfulAuthenticated(PartnerSuccessfulAuthenticated partnerSuccessfulAuthenticated) {
        establishConnectionService.establish(partnerSuccessfulAuthenticated.getConnectionId());
    }
}
