/*
 * Exposes the two peer event JPA entity classes as one Set bean. With proxyBeanMethods=false the
 * bean method is not intercepted, so a direct call builds a fresh set each time.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure;

import com.dravanix.trust_networks.domain.peer_event.infrastructure.db.PeerInboundEventDatabaseEntity;
import com.dravanix.trust_networks.domain.peer_event.infrastructure.db.PeerOutboundEventDatabaseEntity;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class PeerEventConfiguration {

    @Bean
    Set<Class<?>> peerEventEntityClasses() {
        return Set.of(PeerOutboundEventDatabaseEntity.class, PeerInboundEventDatabaseEntity.class);
    }

}
