/*
 * Wires the classification feature by building one ContentClassifications repository from the JPA
 * entity repository and a row mapper. That single instance is passed to the find, set and remove
 * services, so all three read and write the same store.
 */
package com.dravanix.dataroom.domain.classification.infrastructure;

import com.dravanix.dataroom.domain.classification.application.FindContentClassificationService;
import com.dravanix.dataroom.domain.classification.application.RemoveContentClassificationService;
import com.dravanix.dataroom.domain.classification.application.SetContentClassificationService;
import com.dravanix.dataroom.domain.classification.model.ContentClassifications;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods false, calling a bean method directly would build a fresh instance, so
 * dependencies arrive only as method parameters.
 */
@Configuration(proxyBeanMethods = false)
public class ClassificationConfiguration {

    @Bean
    FindContentClassificationService findContentClassification(ContentClassifications contentClassifications) {
        return new FindContentClassificationService(contentClassifications);
    }

    @Bean
    ContentClassifications contentClassifications(ContentClassificationEntityRepository contentClassificationEntityRepository) {
        return new ContentClassificationDatabaseRepository(contentClassificationEntityRepository, new ContentClassificationDatabaseRepository.DomainModelMapper());
    }

    @Bean
    SetContentClassificationService setContentClassificationService(ContentClassifications contentClassifications) {
        return new SetContentClassificationService(contentClassifications);
    }
    @Bean
    RemoveContentClassificationService removeContentClassificationService(ContentClassifications contentClassifications) {
        return new RemoveContentClassificationService(contentClassifications);
    }


    /**
     * Publishes the classification entity class as a Set bean; Set.of makes it an immutable
     * one-element set.
     */
    @Bean
    Set<Class<?>> classificationEntityClasses() {
        return Set.of(ContentClassificationDatabaseEntity.class);
    }

}
