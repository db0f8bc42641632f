/*
 * Registers a Set<Class<?>> bean naming ProfileDatabaseEntity, so code that collects entity
 * classes from the context includes the profile entity.
 */
package com.dravanix.secumails.domain.profiles.infrastructure;

import com.dravanix.secumails.domain.profiles.infrastructure.db.ProfileDatabaseEntity;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class ProfileConfigurationConfiguration {

    @Bean
    Set<Class<?>> profileConfigurationEntityClasses() {
        return Set.of(
                ProfileDatabaseEntity.class
        );
    }

}
