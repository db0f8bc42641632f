/*
 * Spring wiring for the folder feature. It builds the repository adapters over the folder and
 * closure tables, the services that read and move folders, and the listeners that react to a
 * parent being deleted or soft-deleted. Page sizes come from properties and default to 100.
 * `proxyBeanMethods` is false, so bean methods are not intercepted: one call to another would
 * create a fresh instance. Because of this, every dependency arrives as a method parameter
 * instead.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.folder.application.GetFolderService;
import com.dravanix.dataroom.domain.folder.application.RestoreFolderService;
import com.dravanix.dataroom.domain.folder.model.DeleteFoldersIfOrphaned;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.MoveFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.RestoreFolder;
import com.dravanix.dataroom.domain.folder.model.SoftDeleteFoldersService;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.infrastructure.PageTraversal;

import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;

@Configuration(proxyBeanMethods = false)
public class FolderConfiguration {
    /**
     * Shared by both parent-deletion listeners, so changing this property affects hard and soft
     * cascade paging alike.
     */
    private final int deleteFoldersServicePageSize;
    private final int restoreFolderServicePageSize;

    public FolderConfiguration(@Value("${dravanix.dataroom.api.folder.deleteFoldersIfOrphanedService.pageSize:100}") int deleteFoldersServicePageSize,
                               @Value("${dravanix.dataroom.api.folder.restoreFolderService.pageSize:100}") int restoreFolderServicePageSize) {
        this.deleteFoldersServicePageSize = deleteFoldersServicePageSize;
        this.restoreFolderServicePageSize = restoreFolderServicePageSize;
    }

    /**
     * Both `ancestors` and `folders` build their own `FolderDatabaseRepository`, each with its own
     * mapper. The two beans are separate instances behind different ports.
     */
    @Bean
    Ancestors ancestors(FolderEntityRepository folderEntityRepository, AuditedTrigger auditedTrigger,
                                   FolderClosureRepositoryService folderClosureRepository, FolderWrites folderWrites) {
        return new FolderDatabaseRepository(folderEntityRepository, auditedTrigger,
                new FolderDatabaseRepository.DomainModelMapper(), folderClosureRepository, folderWrites);
    }

    @Bean
    FolderWrites folderWrites(FolderEntityRepository folderEntityRepository, FolderClosureRepositoryService folderClosureRepository) {
        // This gets its own mapper instance and shares the closure service with the repository
        // beans.
        return new FolderWrites(folderEntityRepository, folderClosureRepository, new FolderDatabaseRepository.DomainModelMapper());
    }

    @Bean
    FolderParentDeletedListener folderParentDeletedListener(DeleteFoldersIfOrphaned deleteFoldersIfOrphaned) {
        // Ascending id order gives a fixed paging sequence while the listener walks the orphaned
        // folders page by page.
        return new FolderParentDeletedListener(deleteFoldersServicePageSize, Sort.by(Sort.Order.asc("id")), deleteFoldersIfOrphaned, new PageTraversal());
    }

    @Bean
    FolderClosureRepositoryService folderClosureRepositoryService(FolderClosureRepository folderClosureRepository) {
        return new FolderClosureRepositoryService(folderClosureRepository);
    }

    /**
     * This set lists both folder tables together, so anything consuming this bean sees the closure
     * entity alongside the folder entity.
     */
    @Bean
    Set<Class<?>> folderEntityClasses() {
        return Set.of(
                FolderDatabaseEntity.class,
                FolderClosureDatabaseEntity.class
        );
    }

    @Bean
    Folders folders(FolderEntityRepository folderEntityRepository, AuditedTrigger auditedTrigger,
                               FolderClosureRepositoryService folderClosureRepository, FolderWrites folderWrites) {
        return new FolderDatabaseRepository(folderEntityRepository, auditedTrigger,
                new FolderDatabaseRepository.DomainModelMapper(), folderClosureRepository, folderWrites);
    }

    @Bean
    GetFolderService getFolderService(Folders folders, AssignedAccessRoles assignedAccessRoles) {
        return new GetFolderService(folders, assignedAccessRoles);
    }

    @Bean
    MoveFoldersIfAuthorized moveFoldersIfAuthorized(Folders folders, Ancestors ancestors, RenameDataroomContent renameDataroomContent, AssignedAccessRoles assignedAccessRoles, AuthorizeActions authorizeActions) {
        return new MoveFoldersIfAuthorized(folders, ancestors, renameDataroomContent, assignedAccessRoles, authorizeActions);
    }

    @Bean
    ParentSoftDeletedListener parentSoftDeletedListener(SoftDeleteFoldersService softDeleteFoldersService) {
        // This reuses the delete page size, as there is no separate property for soft deletion.
        return new ParentSoftDeletedListener(deleteFoldersServicePageSize, Sort.by(Sort.Order.asc("id")), softDeleteFoldersService, new PageTraversal());
    }

    @Bean
    RestoreFolderService restoreFolderService(RestoreFolder restoreFolder, DataroomContentPathCreator dataroomContentPathCreator) {
        // Restore pages are ordered by oldest modification first and use their own configurable
        // page size.
        return new RestoreFolderService(restoreFolderServicePageSize, Sort.by(Sort.Order.asc("lastModified")), restoreFolder, dataroomContentPathCreator, new PageTraversal());
    }
}
