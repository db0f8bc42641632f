/*
 * Batch-resolves which actions the logged-in user's roles allow on each requested UUID, where a
 * UUID may name either a folder or a file. All lookups and evaluation run inside one task on the
 * executor. Each key is tried both as a folder id and as a file id. Role sets are fetched
 * separately for the found folders and the found files. Folder actions and file actions are then
 * computed per item, and actions common to all dataroom content are merged into those entries with
 * `LicensedActionsGraphQlView.union`. A key that matches nothing, or whose dataroom has no role
 * set for the user, is missing from the result map.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static java.util.concurrent.CompletableFuture.supplyAsync;
import static java.util.stream.Collectors.toSet;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.actions.DataroomContentAction;
import com.dravanix.dataroom.domain.dataroomcontent.model.actions.DataroomContentActionName;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "foldersOrFilesActionsAllowedByAccessRolesAssignedToMe")
public class FoldersOrFilesActionsAllowedByAccessRolesAssignedToMeBatchLoader
        implements MappedBatchLoaderWithContext<UUID, LicensedActionsGraphQlView> {

    private final AssignedAccessRoles assignedAccessRoles;
    private final Folders folders;
    private final Files files;
    private final AsyncTaskExecutor executor;

    public FoldersOrFilesActionsAllowedByAccessRolesAssignedToMeBatchLoader(
            AssignedAccessRoles assignedAccessRoles,
            Folders folders,
            Files files,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.folders = folders;
        this.files = files;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, LicensedActionsGraphQlView>> load(Set<UUID> keys, BatchLoaderEnvironment batchLoaderEnvironment) {
        // The user is resolved from the loader environment before the task is scheduled, so the
        // async task receives it as a plain argument.
        SecutransferUser currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);

        // Unlike the dataroom loader, the database lookups here also run on the executor, not on
        // the calling thread.
        return supplyAsync(() -> determineAllowedActions(keys, currentlyLoggedInUser), executor);
    }

    private Map<UUID, LicensedActionsGraphQlView> determineAllowedActions(Set<UUID> keys, SecutransferUser currentlyLoggedInUser) {
        // Every key is looked up as a folder and again as a file. A UUID that names a file simply
        // finds no folder, and the other way round.
        Set<Folder> retrievedFolders = new HashSet<>(folders.findByIdList(keys.stream().map(FolderId::from).toList()));
        Set<File> retrievedFiles = new HashSet<>(files.findByIdList(keys.stream().map(FileId::from).toList()));

        // One role query for all found folders and one for all found files, each scoped to the
        // current user.
        Set<AssignedAccessRolesForUserInDataroom> folderAccessRoles = assignedAccessRoles.findAllForSecutransferUserForFolders(
                retrievedFolders.stream().map(Folder::getId).collect(toSet()),
                currentlyLoggedInUser.getId()
        );

        Set<AssignedAccessRolesForUserInDataroom> fileAccessRoles = assignedAccessRoles.findAllForSecutransferUserForFiles(
                retrievedFiles.stream().map(file -> file.getFileInformation().getId()).collect(toSet()),
                currentlyLoggedInUser.getId()
        );

        // Folder results go in first and file results after them with `putAll`. If a UUID were
        // both a folder and a file, the file entry would replace the folder entry.
        HashMap<UUID, LicensedActionsGraphQlView> allowedActions = new HashMap<>();
        allowedActions.putAll(determineAllowedActionsPerFolder(retrievedFolders, folderAccessRoles));
        allowedActions.putAll(determineAllowedActionsPerFile(retrievedFiles, fileAccessRoles));

        //Some actions are defined for all dataroom contents and must be computed for both files and folders.
        determineAllowedActionsPerDataroomContent(
                Stream.<DataroomContent>concat(retrievedFiles.stream(), retrievedFolders.stream()).collect(toSet()),
                Stream.concat(fileAccessRoles.stream(), folderAccessRoles.stream()).collect(toSet())
        ).forEach((key, value) -> allowedActions.merge(key, value, LicensedActionsGraphQlView::union));

        // Each entry now holds its type-specific actions combined with the content actions through
        // `union`. A content entry whose id had no type-specific entry was added as it is by
        // `merge`.
        return allowedActions;
    }

    /**
     * For each folder role set, selects the retrieved folders in that role set's dataroom and
     * checks every `FolderActionName`, built as a `FolderAction` on that folder, against the role
     * set. Folders in datarooms without a role set get no entry.
     */
    private static HashMap<UUID, LicensedActionsGraphQlView> determineAllowedActionsPerFolder(
            Set<Folder> retrievedFolders,
            Set<AssignedAccessRolesForUserInDataroom> folderAccessRoles
    ) {
        HashMap<UUID, LicensedActionsGraphQlView> allowedActionsPerFolder = new HashMap<>();
        folderAccessRoles.forEach(
                dataroom -> retrievedFolders.stream()
                                            .filter(folder -> folder.getDataroomId().equals(dataroom.getInDataroom()))
                                            .collect(toSet())
                                            .forEach(folder -> {
                                                Set<ActionName> authorizedActionNames = namesOfAuthorizedActions(
                                                        Arrays.stream(FolderActionName.values())
                                                              .map(actionName -> FolderAction.of(actionName, folder)),
                                                        dataroom
                                                );
                                                // Keyed by the folder's UUID. If two role sets cover
                                                // the same dataroom, the later one overwrites the
                                                // earlier result for that folder.
                                                allowedActionsPerFolder.put(
                                                        folder.getId().getId(),
                                                        LicensedActionsGraphQlView.from(authorizedActionNames, Set.of())
                                                );
                                            })
        );
        return allowedActionsPerFolder;
    }

    /**
     * Same matching as the folder and file variants, but over files and folders together. It uses
     * each item's containing dataroom id and `DataroomContentActionName`, and keys by the content
     * id. The caller passes the union of file and folder role sets in `fileAccessRoles`.
     */
    private static HashMap<UUID, LicensedActionsGraphQlView> determineAllowedActionsPerDataroomContent(
            Set<DataroomContent> dataroomContents,
            Set<AssignedAccessRolesForUserInDataroom> fileAccessRoles
    ) {
        HashMap<UUID, LicensedActionsGraphQlView> allowedActionsPerDataroomContent = new HashMap<>();
        fileAccessRoles.forEach(
                dataroom -> dataroomContents.stream()
                                            .filter(file -> file.getContainingDataroomId().equals(dataroom.getInDataroom()))
                                            .collect(toSet())
                                            .forEach(dataroomContent -> {
                                                         Set<ActionName> authorizedActionNames = namesOfAuthorizedActions(
                                                                 Arrays.stream(DataroomContentActionName.values())
                                                                       .map(actionName -> DataroomContentAction.of(actionName, dataroomContent)),
                                                                 dataroom
                                                         );
                                                         allowedActionsPerDataroomContent.put(
                                                                 dataroomContent.getContentId().getId(),
                                                                 LicensedActionsGraphQlView.from(authorizedActionNames, Set.of())
                                                         );
                                                     }
                                            )
        );
        return allowedActionsPerDataroomContent;
    }

    /**
     * Matches files to role sets by the containing dataroom in the file information. Each
     * `FilesAction` is built from the file's parent id, not from the file itself, so file actions
     * are authorized against the parent. Entries are keyed by the file information id.
     */
    private static HashMap<UUID, LicensedActionsGraphQlView> determineAllowedActionsPerFile(
            Set<File> retrievedFiles,
            Set<AssignedAccessRolesForUserInDataroom> fileAccessRoles
    ) {
        HashMap<UUID, LicensedActionsGraphQlView> allowedActionsPerFile = new HashMap<>();
        fileAccessRoles.forEach(
                dataroom -> retrievedFiles.stream()
                                          .filter(file -> file.getFileInformation().getContainingDataroom().equals(dataroom.getInDataroom()))
                                          .collect(toSet())
                                          .forEach(file -> {
                                              Set<ActionName> authorizedActionNames = namesOfAuthorizedActions(
                                                      Arrays.stream(FilesActionName.values())
                                                            .map(actionName -> FilesAction.of(actionName, file.getParentId())),
                                                      dataroom
                                              );
                                              allowedActionsPerFile.put(
                                                      file.getFileInformation().getId().getId(),
                                                      LicensedActionsGraphQlView.from(authorizedActionNames, Set.of())
                                              );
                                          })
        );
        return allowedActionsPerFile;
    }

    /**
     * Shared filter for all three action kinds: it keeps only the actions the role set authorizes
     * and returns their names. An empty stream, or a role set that authorizes nothing, yields an
     * empty set.
     */
    private static Set<ActionName> namesOfAuthorizedActions(
            Stream<Action> actionsToCheck,
            AssignedAccessRolesForUserInDataroom assignedAccessRolesForUserInDataroom
    ) {
        return actionsToCheck
                       .filter(assignedAccessRolesForUserInDataroom::isActionAuthorized)
                       .map(Action::getName)
                       .collect(toSet());
    }
}
