/*
 * Spring configuration that builds the DetermineChunkInformationService bean from the
 * ChunkedFileContents bean in the context. With proxyBeanMethods false the bean method is not
 * proxied, which needs no care since it calls no other bean method.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.application.DetermineChunkInformationService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class FileContentConfigurationInDataroom {
    @Bean
    DetermineChunkInformationService determineChunkInformationService(ChunkedFileContents chunkedFileContents) {
        return new DetermineChunkInformationService(chunkedFileContents);
    }

    @Bean
    Set<Class<?>> fileContentEntityClasses() {
        return Set.of(FileContentDatabaseEntity.class);
    }
}
