/*
 * Publishes domain events as Spring application events, so @EventListener and
 * @TransactionalEventListener methods receive them.
 */
package com.dravanix.domain.commons.infrastructure;

import com.dravanix.domain.commons.model.DomainEvent;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DomainEventPublisher {

    private final ApplicationEventPublisher applicationEventPublisher;

    public void publish(DomainEvent event) {
        applicationEventPublisher.publishEvent(event);
    }
}
