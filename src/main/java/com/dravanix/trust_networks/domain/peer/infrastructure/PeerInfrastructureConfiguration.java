/*
 * Defines a bean holding the set of peer persistence entity classes, presumably so other
 * configuration can pick them up.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class PeerInfrastructureConfiguration {

    /**
     * The set is immutable. PeerUserDatabaseEntity is not included.
     */
    @Bean
    Set<Class<?>> peerEntityClasses() {
        return Set.of(
                PeerIdentityKeyDatabaseEntity.class,
                RegisteredEmailDomainDatabaseEntity.class,
                PeerEmailDomainDatabaseEntity.class,
                NetworkPeerDatabaseEntity.class
        );
    }
}
