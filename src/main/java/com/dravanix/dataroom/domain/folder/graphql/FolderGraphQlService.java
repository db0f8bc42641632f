/*
 * Serves the folder query. It resolves the caller, asks GetFolderService for the folder by its raw
 * id string, and maps a success to a FolderGraphQlView. On failure, the error from the result is
 * rethrown as a DomainErrorException.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.folder.application.GetFolderService;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class FolderGraphQlService {
  private final GetFolderService getFolderService;

  @DgsQuery(field = "folder")
  public FolderGraphQlView folder(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument(name = "id") String folderId) {
    final var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    var getFolderResult = getFolderService.getFolder(folderId, user);

    if (Result.hasFailed(getFolderResult)) {
        var errorCode = Result.getFailure(getFolderResult);
        // Unlike createFolder, failures are not split by kind here: every failure becomes a
        // DomainErrorException.
        throw DomainErrorException.from(errorCode);
    }

    // The returned view becomes the source object for Folder field fetchers such as encrypted and
    // accessRolesAssigned, which read its id and dataroomId.
    return FolderGraphQlView.from(getFolderResult.get());
  }
}
