/*
 * Registers as a bean the set of database entity classes that belong to the connection domain.
 * With proxyBeanMethods=false the bean method is not proxied, which is fine because no bean method
 * here calls another.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure;

import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionDatabaseEntity;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionForwardEmailDomainNameDatabaseEntity;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class ConnectionConfiguration {

    @Bean
    Set<Class<?>> connectionEntityClasses() {
        // Set.of returns an immutable set and throws IllegalArgumentException on a duplicate
        // element, so listing the same class twice fails at startup.
        return Set.of(
                ConnectionDatabaseEntity.class,
                ConnectionForwardEmailDomainNameDatabaseEntity.class);
    }
}
