/*
 * Exposes the file-status JPA entity class as a Set bean; proxying is off because no bean method
 * calls another.
 */
package com.dravanix.dataroom.domain.file.filestatus.infrastructure;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class FileStatusConfiguration {

    @Bean
    Set<Class<?>> fileStatusEntityClasses() {
        return Set.of(FileStatusDatabaseEntity.class);
    }
}
