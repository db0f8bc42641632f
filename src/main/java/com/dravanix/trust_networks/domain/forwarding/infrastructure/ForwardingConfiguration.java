/*
 * Exposes the forwarding module's JPA entity classes as a bean so that other configuration can
 * pick them up.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure;

import com.dravanix.trust_networks.domain.forwarding.infrastructure.db.ForwardingAccessDescriptorDatabaseEntity;
import com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TemporaryUserDatabaseEntity;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class ForwardingConfiguration {

    /**
     * The set is immutable, and with proxyBeanMethods=false each direct call to this method
     * returns a new instance.
     */
    @Bean
    Set<Class<?>> forwardingEntityClasses() {
        return Set.of(TemporaryUserDatabaseEntity.class, ForwardingAccessDescriptorDatabaseEntity.class);
    }

}
