/*
 * Builds the dataroom-content application services as Spring beans from repositories and
 * authorization-checking collaborators that are defined elsewhere. One ContentService bean is
 * shared by both the delete and the move service. The two paging services each get a page size
 * read from properties, an ascending sort on "id" and their own new PageTraversal.
 */
package com.dravanix.dataroom.domain.dataroomcontent.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.dataroomcontent.application.DeleteContentsService;
import com.dravanix.dataroom.domain.dataroomcontent.application.DetermineOwners;
import com.dravanix.dataroom.domain.dataroomcontent.application.MoveContentService;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.file.application.delete_files.DeleteFilesByVersionIdIfAuthorized;
import com.dravanix.dataroom.domain.file.application.delete_files.DeleteFilesFromParentIfAuthorized;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.MoveFilesIfAuthorized;
import com.dravanix.dataroom.domain.file.model.fileversion.LoadFileIfLatestVersion;
import com.dravanix.dataroom.domain.folder.model.AvailableFolders;
import com.dravanix.dataroom.domain.folder.model.DeleteFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.MoveFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;

/**
 * With proxyBeanMethods false, bean methods are not intercepted, so shared beans such as
 * ContentService must arrive as method parameters; calling contentService() directly would build a
 * second, unmanaged instance.
 */
@Configuration(proxyBeanMethods = false)
public class DataroomContentConfiguration {
    /**
     * Page size passed to DeleteContentsService; it defaults to 100 when the property is unset.
     */
    private final int deleteFileServicePageSize;
    /**
     * Page size passed to MoveContentService; it defaults to 1000 when the property is unset.
     */
    private final int moveContentServicePageSize;

    public DataroomContentConfiguration(
            @Value("${dravanix.dataroom.api.file.deleteFileService.pageSize:100}") int deleteFileServicePageSize,
            @Value("${dravanix.dataroom.api.file.moveContentService.pageSize:1000}") int moveContentServicePageSize
    ) {
        this.deleteFileServicePageSize = deleteFileServicePageSize;
        this.moveContentServicePageSize = moveContentServicePageSize;
    }

    @Bean
    ContentService contentService(
            LoadFileIfLatestVersion loadFileIfLatestVersion,
            Files files,
            Folders folders
    ) {
        // This single instance is injected into deleteContentsService and moveContentService, so
        // both services resolve content the same way.
        return new ContentService(
                loadFileIfLatestVersion,
                files,
                folders
        );
    }

    @Bean
    DeleteContentsService deleteContentsService(
            DeleteFilesByVersionIdIfAuthorized deleteFilesByVersionIdIfAuthorized,
            DeleteFilesFromParentIfAuthorized deleteFilesFromParentIfAuthorized,
            DeleteFoldersIfAuthorized deleteFoldersIfAuthorized,
            ValidatedParentIdResolver parentIdResolver,
            ContentService contentService
    ) {
        // The arguments are positional and follow the constructor, not this method's parameter
        // order: the from-parent deleter comes before the by-version-id deleter. Sorting ascending
        // on "id" gives the paged traversal a fixed row order from page to page.
        return new DeleteContentsService(
                deleteFileServicePageSize,
                Sort.by(Sort.Order.asc("id")),
                deleteFilesFromParentIfAuthorized,
                deleteFilesByVersionIdIfAuthorized,
                deleteFoldersIfAuthorized,
                new PageTraversal(),
                parentIdResolver,
                contentService
        );
    }

    @Bean
    DetectDataroomContentCollision detectDataroomContentCollision(
            Files files,
            AvailableFolders availableFolders,
            Folders folders
    ) {
        // Gets files, available folders and folders so it can look for clashing content across
        // both files and folders.
        return new DetectDataroomContentCollision(files, availableFolders, folders);
    }

    @Bean
    DetermineOwners determineOwners(
            Ancestors ancestors,
            AssignedAccessRoles assignedAccessRoles,
            ValidatedParentIdResolver parentIdResolver,
            SecutransferUsers secutransferUsers
    ) {
        // Combines ancestors, assigned access roles, parent-id resolution and the user lookup so
        // it can work out owners along the folder hierarchy.
        return new DetermineOwners(
                ancestors,
                assignedAccessRoles,
                parentIdResolver,
                secutransferUsers
        );
    }

    @Bean
    MoveContentService moveContentService(
            Files files,
            Folders folders,
            MoveFoldersIfAuthorized moveFoldersifAuthorized,
            MoveFilesIfAuthorized moveFilesIfAuthorized,
            ContentService contentService,
            ValidatedParentResolver parentResolver
    ) {
        // The move service pages with moveContentServicePageSize (1000 by default) under the same
        // ascending "id" sort, and it resolves whole parents through ValidatedParentResolver
        // rather than only parent ids.
        return new MoveContentService(
                files,
                folders,
                moveFoldersifAuthorized,
                moveFilesIfAuthorized,
                contentService,
                moveContentServicePageSize,
                Sort.by(Sort.Order.asc("id")),
                new PageTraversal(),
                parentResolver
        );
    }

}
