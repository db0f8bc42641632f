/*
 * Wires the trash bin persistence and its two paged background services. Both services read the
 * same configured entry page size, which defaults to 100 when the setting is absent. Also holds
 * the URL prefix shared by the trash bin endpoints.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.trashbin.application.CompleteFinishedRestores;
import com.dravanix.dataroom.domain.trashbin.application.CompleteFinishedRestoresService;
import com.dravanix.dataroom.domain.trashbin.application.DeleteExpiredTrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.application.DeleteExpiredTrashBinEntriesService;
import com.dravanix.dataroom.domain.trashbin.infrastructure.repository.TrashBinEntryDatabaseEntity;
import com.dravanix.dataroom.domain.trashbin.infrastructure.repository.TrashBinEntryDatabaseRepository;
import com.dravanix.dataroom.domain.trashbin.infrastructure.repository.TrashBinEntryEntityRepository;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods disabled, bean methods are not intercepted. That works here because they
 * never call each other, and the shared helper is a plain static method.
 */
@Configuration(proxyBeanMethods = false)
public class TrashBinConfiguration {
    /**
     * The prefix is shared with the controller's RequestMapping, so changing it moves every trash
     * bin endpoint.
     */
    public static final String TRASH_BIN_API_V1_PATH_PREFIX = "/api/dataroom/v1/trashbin";

    /**
     * Exposes the persistence entity classes of the trash bin as a Set bean.
     */
    @Bean
    Set<Class<?>> trashBinEntityClasses() {
        return Set.of(
                TrashBinEntryDatabaseEntity.class
        );
    }

    /**
     * The domain-facing TrashBinEntries store is backed by the Spring Data entity repository.
     */
    @Bean
    TrashBinEntries trashBinEntries(TrashBinEntryEntityRepository entityRepository) {
        return new TrashBinEntryDatabaseRepository(entityRepository);
    }

    /**
     * Expiry cleanup gets a fresh PageTraversal to walk the entries page by page, using the
     * configured page size.
     */
    @Bean
    DeleteExpiredTrashBinEntriesService deleteExpiredTrashBinEntriesService(
            DeleteExpiredTrashBinEntries deleteExpiredTrashBinEntries,
            LoadConfigDataroomsService loadConfigDataroomsService) {
        return new DeleteExpiredTrashBinEntriesService(
                entryPageSize(loadConfigDataroomsService),
                new PageTraversal(),
                deleteExpiredTrashBinEntries);
    }

    /**
     * The restore completion service takes the same page size but no PageTraversal.
     */
    @Bean
    CompleteFinishedRestoresService completeFinishedRestoresService(
            CompleteFinishedRestores completeFinishedRestores,
            LoadConfigDataroomsService loadConfigDataroomsService) {
        return new CompleteFinishedRestoresService(
                entryPageSize(loadConfigDataroomsService),
                completeFinishedRestores);
    }

    /**
     * Each service asks for the value once, when its bean is created. Editing the setting
     * therefore takes effect only when the beans are rebuilt.
     */
    private static int entryPageSize(LoadConfigDataroomsService loadConfigDataroomsService) {
        return loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(
                "dravanix.securooms.trashBinCleanup.entryPageSize", 100);
    }
}
