/*
 * Deletes folders either on behalf of a user or with no checks. The soft-delete paths resolve the
 * folders and require each one to sit directly under the given parent. They then authorize a
 * DELETE action for all of them in a single call and soft-delete them one by one, passing each
 * folder's resolved path and UUID path. Each resulting event goes to the Folders repository's
 * trigger, and the folders it returns form the result. The hard-delete path works on a single
 * folder id and skips the parent and authorization checks.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByActorTrigger;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Log4j2
public class DeleteFoldersIfAuthorized {

    private final Folders folders;
    private final AuthorizeActions authorizeActions;
    private final DataroomContentPathResolver dataroomContentPathResolver;

    public Either<FolderError, List<Folder>> softDeleteFolders(final ParentId folderParentId,
                                                               final List<FolderId> folderIdsToBeDeleted,
                                                               final UserActor userActor) {
        // The whole batch is rejected before authorization if any id cannot be resolved, and no
        // folder is deleted in that case.
        final Either<FolderError, List<Folder>> folders = getFoldersThatExist(folderIdsToBeDeleted);
        if (Result.hasFailed(folders)) {
            return folders;
        }
        return softDeleteFoldersIfAuthorized(folderParentId, Result.getSuccess(folders), userActor);
    }

    /**
     * Performs a hard delete with no parent or authorization check; it fails only when the folder
     * is missing.
     */
    public Either<FolderError, Folder> deleteFolder(final FolderId folderIdToBeDeleted) {
        final Optional<Folder> folder = folders.findBy(folderIdToBeDeleted);
        if (folder.isEmpty()) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_DOES_NOT_EXIST));
        }
        final FolderDeleted folderDeleted = folder.get().delete();
        return Result.success(folders.trigger(folderDeleted));
    }

    public Either<FolderError, List<Folder>> softDeleteFoldersFromParentIdExceptFor(ParentId folderParentId,
                                                                                    List<FolderId> exceptFolderIds,
                                                                                    UserActor userActor, Pageable page) {

        // every excluded id has to refer to an existing folder
        final Either<FolderError, List<Folder>> exceptFolders = getFoldersThatExist(exceptFolderIds);
        // Excluded ids must all resolve to folders, though they are not required to lie under the
        // given parent.
        if (Result.hasFailed(exceptFolders)) {
            return exceptFolders;
        }
        // Only available folders on the given page of the parent's children are deleted, and those
        // on other pages are untouched. Filtering again on the parent id means the
        // FOLDER_NOT_IN_PARENT check that follows always passes for this list.
        return softDeleteFoldersIfAuthorized(folderParentId,
                                             folders.findPageByParentAndStatus(folderParentId, FolderState.AVAILABLE, page)
                                                     .stream()
                                                     .filter(folder -> !exceptFolderIds.contains(folder.getId()))
                                                     .filter(folder -> folder.getParentId().equals(folderParentId))
                                                     .toList(),
                                             userActor);
    }


    private Either<FolderError, List<Folder>> softDeleteFoldersIfAuthorized(final ParentId folderParentId,
                                                                            final List<Folder> foldersToBeDeleted,
                                                                            final UserActor userActor) {
        // A single folder outside the parent fails the whole batch before authorization is asked;
        // an empty list passes this check.
        if (!foldersToBeDeleted.stream().allMatch(folder -> folder.getParentId().equals(folderParentId))) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_NOT_IN_PARENT));
        }
        final var folderActions = foldersToBeDeleted.stream()
                .map(folder -> FolderAction.of(FolderActionName.DELETE, folder))
                .toArray(Action[]::new);
        // All DELETE actions are checked in one call, with USER_HAS_NO_ACCESS passed along with
        // them, so one denied folder fails the batch. The returned code is wrapped in a
        // FolderDomainError.
        final Optional<? extends ErrorCode> authorizationError =
                authorizeActions.authorizeActions(folderParentId, userActor.userId(), FolderDomainErrorCode.USER_HAS_NO_ACCESS, folderActions);
        if (authorizationError.isPresent()) {
            return Result.fail(FolderDomainError.from(authorizationError.get()));
        }
        return Result.success(foldersToBeDeleted.stream()
                               .map(folder -> {
                                   // Each folder is soft-deleted with a cascade trigger for the
                                   // acting user, and its path and UUID path are resolved while
                                   // building this call.
                                   final FolderSoftDeleted folderSoftDeleted = folder.softDelete(DeletionByActorTrigger.newCascade(userActor),
                                                                                                 dataroomContentPathResolver.resolvePathFor(folder.getId()),
                                                                                                 dataroomContentPathResolver.resolveUuidPathFor(folder.getId()));
                                   log.info("Soft deleted folder with id {}", folderSoftDeleted.getFolderId());
                                   return folderSoftDeleted;
                               })
                               .map(folders::trigger)
                               .toList());
    }

    /**
     * Existence is judged only by count. If the repository returns fewer folders than ids
     * requested, the call fails with NOT_ALL_FOLDERS_EXISTS; for example, three ids that yield two
     * folders fail.
     */
    private Either<FolderError, List<Folder>> getFoldersThatExist(final List<FolderId> folderIds) {
        final List<Folder> existingFolders = folders.findByIdList(folderIds);
        if (existingFolders.size() != folderIds.size()) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.NOT_ALL_FOLDERS_EXISTS));
        }
        return Result.success(existingFolders);
    }

}
