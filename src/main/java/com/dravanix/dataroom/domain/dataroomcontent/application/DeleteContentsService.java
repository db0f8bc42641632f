/*
 * Runs two bulk deletions and reports the outcome as an Optional error, where empty means every
 * step ran. One deletes everything under a parent except the given content ids: it resolves the
 * parent, validates and splits the exceptions, soft-deletes folders page by page, then deletes
 * files. The other deletes an explicit id list that must share one parent, deleting files before
 * folders. Both stop at the first error. Folder and file error reasons are turned into domain
 * codes by enum name with valueOf, which throws IllegalArgumentException if no domain constant has
 * the same name.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.PARENT_DOES_NOT_EXIST;
import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationErrorCode.CONTENTID_VALIDATION_ERROR;
import static com.dravanix.domain.commons.model.DefaultArgumentNameCode.CONTENT_IDS;
import static com.dravanix.domain.commons.model.ValidationErrorCode.INVALID;
import static com.dravanix.domain.commons.model.ValidationErrorCode.TOO_MANY_IDS;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.file.application.delete_files.DeleteFilesByVersionIdIfAuthorized;
import com.dravanix.dataroom.domain.file.application.delete_files.DeleteFilesFromParentIfAuthorized;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.folder.model.DeleteFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * This class handles deletion of a bulk of folders and files on request.
 */
@Log4j2
@RequiredArgsConstructor
public class DeleteContentsService {

    /**
     * Checked with >=, so 999 ids pass and 1,000 are rejected. It applies only to the explicit
     * delete list, not to the exception list.
     */
    public static final int MAX_DELETES_PER_CALL = 1_000;
    /**
     * Page size and sort are handed to PageTraversal for the paged folder deletion only.
     */
    private final int pageSize;
    private final Sort pageSort;
    private final DeleteFilesFromParentIfAuthorized deleteFilesFromParentIfAuthorized;
    private final DeleteFilesByVersionIdIfAuthorized deleteFilesByVersionIdIfAuthorized;
    private final DeleteFoldersIfAuthorized deleteFoldersIfAuthorized;
    private final PageTraversal pageTraversal;
    private final ValidatedParentIdResolver parentIdResolver;
    private final ContentService contentService;

    /**
     *
     * @param exceptContentIds      content to not delete
     * @param currentlyAuthenticatedUser    the user for whom the contents that should be deleted are checked
     * @param rawParentId                   parent from which to delete the contents
     * @return  empty if all deletion requests were executed, otherwise it returns that error
     */
    public Optional<DataroomContentError> deleteAllContentsForParentForWhichIhaveAccess(
            @NonNull final List<String> exceptContentIds,
            @NonNull final SecutransferUser currentlyAuthenticatedUser,
            @NonNull final UUID rawParentId) {
        // An unresolvable parent ends the call before any id is parsed or anything is deleted.
        Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(rawParentId);
        if (Result.hasFailed(parentIdEither)) {
            return Optional.of(DataroomContentDomainError.from(PARENT_DOES_NOT_EXIST));
        }
        final ParentId parentId = Result.getSuccess(parentIdEither);

        // Each raw id is parsed; parse failures are dropped, so a shorter valid list means at
        // least one bad id. Example: two strings, one unparsable, gives 1 versus 2 and an INVALID
        // error.
        final List<? extends Either<?, ContentId>> validContentIds =
                exceptContentIds.stream().map(ContentId::from).toList();
        final List<ContentId> validExceptEntityIds =
                validContentIds.stream().filter(Result::hasSucceeded).map(Either::get).toList();
        if (validExceptEntityIds.size() != exceptContentIds.size()) {
            return Optional.of(DataroomContentValidationError.from(
                    CONTENTID_VALIDATION_ERROR,
                    ArgumentRelatedValidationErrors.from(CONTENT_IDS, INVALID)));
        }

        final Either<DataroomContentError,
                Tuple2<List<FileId>, List<FolderId>>> idsEither =
                contentService.splitContentIdsToFolderIdsAndFileIds(validExceptEntityIds);
        if (idsEither.isLeft()) {
            return Optional.of(idsEither.getLeft());
        }
        // The split tuple holds files in _1 and folders in _2.
        final List<FolderId> exceptFolderIds = idsEither.get()._2;
        // delete the folders page by page until none are left or an error occurs
        Optional<FolderError> deleteFolderError = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
                pageSize,
                pageSort,
                (Pageable pageable) ->
                        deleteFoldersIfAuthorized.softDeleteFoldersFromParentIdExceptFor(
                                parentId,
                                exceptFolderIds,
                                UserActor.from(currentlyAuthenticatedUser),
                                pageable));
        // A folder error stops the call before any file is deleted.
        if (deleteFolderError.isPresent()) {
            return Optional.of(DataroomContentDomainError.from(
                    DataroomContentDomainErrorCode.valueOf(deleteFolderError.get().getReason().toString())));
        }
        // then delete the files of the parent
        final List<FileId> exceptFileIds = idsEither.get()._1;
        // Optional.map keeps an empty result empty (success) and otherwise converts the file
        // error's reason into the matching domain code.
        return deleteFilesFromParentIfAuthorized.deleteFilesFromParentIdExceptFor(
                parentId,
                exceptFileIds,
                UserActor.from(currentlyAuthenticatedUser)).map(
                e -> DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(e.getReason().toString())));
    }

    /**
     *
     * @param contentIds    content to delete
     * @param currentlyAuthenticatedUser    the user for whom the contents that should be deleted are checked
     * @return  empty if all deletion requests were executed, otherwise it returns the first error that occurred
     */
    public Optional<DataroomContentError> deleteContentsForWhichIHaveAccess(@NonNull final List<String> contentIds,
            @NonNull final SecutransferUser currentlyAuthenticatedUser) {
        if (contentIds.size() >= MAX_DELETES_PER_CALL) {
            return Optional.of(DataroomContentValidationError.from(
                    CONTENTID_VALIDATION_ERROR, ArgumentRelatedValidationErrors.from(CONTENT_IDS, TOO_MANY_IDS)));
        }
        // Invalid ids are filtered out so the size comparison below can detect them; nothing is
        // deleted if any id is invalid.
        final List<ContentId> validContentIds = contentIds
                .stream()
                .map(ContentId::from)
                .filter(Result::hasSucceeded)
                .map(Either::get)
                .toList();
        if (validContentIds.size() != contentIds.size()) {
            return Optional.of(DataroomContentValidationError.from(
                    CONTENTID_VALIDATION_ERROR, ArgumentRelatedValidationErrors.from(CONTENT_IDS, INVALID)));
        }
        Either<DataroomContentError, Tuple2<List<FileId>, List<FolderId>>> fileAndFolderIdsEither = contentService
                .splitContentIdsToFolderIdsAndFileIds(validContentIds);
        if (Result.hasFailed(fileAndFolderIdsEither)) {
            return Optional.of(Result.getFailure(fileAndFolderIdsEither));
        }
        final List<FileId> fileIds = fileAndFolderIdsEither.get()._1;
        final List<FolderId> folderIds = fileAndFolderIdsEither.get()._2;

        // All ids must share one parent, because the folder soft-delete below needs that ParentId.
        Either<DataroomContentError, ParentId> parentIdEither =
                contentService.validateItemsAllHaveSameParent(fileIds, folderIds);
        if (Result.hasFailed(parentIdEither)) {
            return Optional.of(Result.getFailure(parentIdEither));
        }
        ParentId parentId = parentIdEither.get();

        // Files are deleted first; a file error returns before any folder is touched. Empty lists
        // skip their step entirely.
        if (!fileIds.isEmpty()) {
            final Optional<FilesError>
                    deleteError = deleteFilesByVersionIdIfAuthorized.deleteFiles(
                            fileIds,
                            UserActor.from(currentlyAuthenticatedUser));
            if (deleteError.isPresent()) {
                return Optional.of(DataroomContentDomainError.from(
                        DataroomContentDomainErrorCode.valueOf(deleteError.get().getReason().toString())));
            }
        }

        if (!folderIds.isEmpty()) {
            // Only the Left side is inspected; the success value is ignored.
            final Either<FolderError, ?>
                    deleteFoldersEither = deleteFoldersIfAuthorized.softDeleteFolders(
                            parentId,
                            folderIds,
                            UserActor.from(currentlyAuthenticatedUser));
            if (Result.hasFailed(deleteFoldersEither)) {
                return Optional.of(DataroomContentDomainError.from(
                        DataroomContentDomainErrorCode.valueOf(Result.getFailure(deleteFoldersEither)
                                .getReason().toString())));
            }
        }
        return Optional.empty();
    }

}
