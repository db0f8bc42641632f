/*
 * Resolves the deprecated Folder.accessRolesAssigned field by handing the parent folder's UUID to
 * the folderAccessRolesAssigned data loader, so all folders in one request share one batched load.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@DgsComponent
@RequiredArgsConstructor
@Log4j2
@Deprecated(since = "4.39.0", forRemoval = true)
public class FolderAccessRolesAssignedDataFetcher {
  @DgsData(parentType = "Folder", field = "accessRolesAssigned")
  public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssigned(DgsDataFetchingEnvironment fetchingEnvironment) {
    // computeIfAbsent stores a marker in the per-request GraphQL context, so the warning is logged
    // at most once per request however many folders select the field.
    fetchingEnvironment.getGraphQlContext().computeIfAbsent("deprecation-logged:Folder.accessRolesAssigned", key -> {
      log.warn("Deprecated field Folder.accessRolesAssigned was used. This log message is used to identify if we can safely remove it.");
      return true;
    });

    FolderGraphQlView folder = fetchingEnvironment.getSource();
    // The source must be a FolderGraphQlView; a non-UUID id makes UUID.fromString throw
    // IllegalArgumentException.
    UUID folderId = UUID.fromString(folder.getId());
    return fetchingEnvironment.<UUID, Set<AssignedAccessRoleGraphQlView>>getDataLoader("folderAccessRolesAssigned").load(folderId);
  }
}
