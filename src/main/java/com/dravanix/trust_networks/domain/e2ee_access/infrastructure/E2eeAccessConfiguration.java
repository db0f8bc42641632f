/*
 * Publishes the two JPA entity classes of this module as a Spring bean of type Set<Class<?>>, so
 * they can be injected wherever such class sets are collected.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure;

import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.ReleasableAccessDescriptorDatabaseEntity;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.RemotePendingAccessDescriptorDatabaseEntity;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Without bean-method proxying, a call from one bean method to another would create a new object;
 * no method here does that.
 */
@Configuration(proxyBeanMethods = false)
public class E2eeAccessConfiguration {

    @Bean
    Set<Class<?>> e2eeAccessEntityClasses() {
        // Set.of gives an immutable set and throws on a duplicate element, so listing a class
        // twice fails at startup.
        return Set.of(
            ReleasableAccessDescriptorDatabaseEntity.class,
            RemotePendingAccessDescriptorDatabaseEntity.class
        );
    }

}
