/*
 * Thin adapter that hands authentication events to the shared DomainEventPublisher, giving
 * application services a single place to emit them.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.trust_networks.domain.authentication.model.AuthenticationEvent;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class AuthenticationInfrastructure {
    private final DomainEventPublisher domainEventPublisher;

    public void trigger(AuthenticationEvent authenticationEvent) {
        this.domainEventPublisher.publish(authenticationEvent);
    }

}
