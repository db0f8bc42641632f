/*
 * Moves dataroom files and folders under a new parent in two modes. One mode moves every child of
 * a parent except listed ids, page by page. The other moves an explicit list of fewer than 1000
 * ids. Both modes validate parents through ValidatedParentResolver, split content ids into file
 * and folder ids through ContentService, and hand authorization and moving to
 * MoveFilesIfAuthorized and MoveFoldersIfAuthorized. Each moved event is then passed to its
 * repository's trigger. Lower-layer errors are remapped to DataroomContentDomainError by reason
 * name, and an empty Optional means success.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationErrorCode;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileMoved;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.MoveFilesIfAuthorized;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderMoved;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.MoveFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@AllArgsConstructor
@Log4j2
public class MoveContentService {

    /**
     * The check uses >=, so the limit is exclusive: 1000 ids are rejected and 999 are accepted.
     */
    private static final int MAX_MOVES_PER_CALL = 1000;
    private final Files files;

    private final Folders folders;

    private final MoveFoldersIfAuthorized moveFoldersIfAuthorized;

    private final MoveFilesIfAuthorized moveFilesIfAuthorized;

    private final ContentService contentService;

    /**
     * Page size and sort are handed to pageTraversal for every page fetched in the move-all mode.
     */
    private final int pageSize;

    private final Sort pageSort;

    private final PageTraversal pageTraversal;

    private final ValidatedParentResolver parentResolver;

    /**
     * Both parents must resolve; if either does not, the method fails with PARENT_DOES_NOT_EXIST
     * without saying which one. Folders are moved before files. If the folder phase fails, no file
     * is moved, but folder pages that were already moved stay moved.
     */
    public Optional<DataroomContentError> moveAllContentsForParentForWhichIhaveAccess(final  @NonNull List<String> exceptContentIds, final @NonNull SecutransferUser currentlyAuthenticatedUser, final @NonNull UUID parentId, final @NonNull UUID newParentId) {

        Either<ArgumentRelatedValidationErrors, Parent> parent = parentResolver.getAvailableParentEither(parentId);
        Either<ArgumentRelatedValidationErrors, Parent> newPArent = parentResolver.getAvailableParentEither(newParentId);

        if (Result.hasFailed(parent) || Result.hasFailed(newPArent)) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.PARENT_DOES_NOT_EXIST));
        }

        Parent parentDomainModel = Result.getSuccess(parent);
        Parent newParentDomainModel = Result.getSuccess(newPArent);

        // Each excluded id is parsed on its own. If any id fails, the whole call is rejected with
        // INVALID. For example, three ids with one malformed give two successes, which does not
        // equal three, so the method returns early.
        List<Either<ArgumentRelatedValidationErrors, ContentId>> exceptContentIdMaybes =
                exceptContentIds.stream()
                        .map(ContentId::from)
                        .toList();

        //failed contentid validations
        if (exceptContentIdMaybes.stream().filter(Result::hasSucceeded).toList().size() !=
                exceptContentIds.size()) {
            return Optional.of(DataroomContentValidationError.from(DataroomContentValidationErrorCode.CONTENTID_VALIDATION_ERROR, ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.CONTENT_IDS, ValidationErrorCode.INVALID)));
        }

        List<ContentId> exceptContentIdsTransformed = exceptContentIdMaybes.stream().filter(Result::hasSucceeded).map(Either::get).toList();
        // Only the folder ids feed the folder phase, and only the file ids feed the file phase.
        Either<DataroomContentError, Tuple2<List<FileId>, List<FolderId>>> exceptFileIdsAndFolderIdsMaybes = contentService.splitContentIdsToFolderIdsAndFileIds(exceptContentIdsTransformed);
        if (exceptFileIdsAndFolderIdsMaybes.isLeft()) {
            return Optional.of(exceptFileIdsAndFolderIdsMaybes.getLeft());
        }
        List<FolderId> exceptFolderIds = exceptFileIdsAndFolderIdsMaybes.get()._2();
        // The traversal calls moveFoldersFromParentIdExceptFor with each pageable it supplies and
        // reports an error, if any occurs, as the returned Optional.
        Optional<DataroomContentError> folderPageTraversalEithers =
                pageTraversal.performOperationOnPageZeroUntilEmptyOrError(pageSize, pageSort,
                        (pageable) -> {
                            return moveFoldersFromParentIdExceptFor(parentDomainModel, newParentDomainModel, exceptFolderIds, currentlyAuthenticatedUser, pageable);
                        }
                );


        if (folderPageTraversalEithers.isPresent()) {
            // The error's reason name must match a DataroomContentDomainErrorCode constant; if it
            // does not, valueOf throws IllegalArgumentException instead of returning an error.
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(folderPageTraversalEithers.get().getReason().toString())));
        }

        // The file phase starts only after every folder page has been processed without error.
        List<FileId> exceptFileIds = exceptFileIdsAndFolderIdsMaybes.get()._1();

        Optional<DataroomContentError> filePageTraversalEithers =
                pageTraversal.performOperationOnPageZeroUntilEmptyOrError(pageSize, pageSort,
                        (pageable) -> {
                            return moveFilesFromParentIdExceptFor(parentDomainModel, newParentDomainModel, exceptFileIds, currentlyAuthenticatedUser, pageable);
                        }
                );

        // An empty Optional means both phases finished. Any file-phase error is remapped by reason
        // name in the same way as folder errors.
        return filePageTraversalEithers.map(error -> DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(error.getReason().toString())));

    }

    private Either<DataroomContentError, List<Folder>> moveFoldersFromParentIdExceptFor(final Parent parent, final Parent newParent, final List<FolderId> exceptFolderIds, final SecutransferUser authenticatedUser, final Pageable page) {

        // Excluded folders are filtered out after the page is fetched, so a page can yield fewer
        // folders than pageSize; while a page holds only excluded folders, the next page is fetched.
        Pageable currentPage = page;
        List<Folder> fetchedFolders;
        List<Folder> foldersForPage;
        do {
            fetchedFolders = folders.findPageByParent(parent.asParentId(), currentPage).stream().toList();
            foldersForPage = fetchedFolders.stream().filter(folder -> !exceptFolderIds.contains(folder.getId())).toList();
            currentPage = currentPage.next();
        } while (foldersForPage.isEmpty() && !fetchedFolders.isEmpty());

        // Authorization and the move itself happen inside MoveFoldersIfAuthorized, which receives
        // only the user's id.
        final Either<FolderError, List<FolderMoved>> movedFolderSuccessEithers = moveFoldersIfAuthorized.moveFolders(foldersForPage, newParent, authenticatedUser.getId());

        if (movedFolderSuccessEithers.isLeft()) {
            return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(movedFolderSuccessEithers.getLeft().getReason().toString())));
        } else {
            // Each FolderMoved event is passed to folders.trigger, and the returned folders make
            // up the list that the traversal receives.
            return Result.success(movedFolderSuccessEithers.get().stream().map(folders::trigger).toList());
        }


    }

    private Either<DataroomContentError, List<File>> moveFilesFromParentIdExceptFor(final Parent parent, final Parent newParent, final List<FileId> exceptFileIds, final SecutransferUser authenticatedUser, final Pageable page) {
        // Files are fetched through ContentService rather than straight from the Files repository.
        // While a page holds only excluded files, the next page is fetched.
        Pageable currentPage = page;
        List<File> filesForParent;
        List<File> filesToMove;
        do {
            filesForParent = contentService.getFilesThatExistForParent(parent.asParentId(), currentPage);

            filesToMove = filesForParent.stream().filter(file -> {
                // Each file is matched by file.id() against the excluded FileId list.
                return !exceptFileIds.contains(file.id());
            }).toList();
            currentPage = currentPage.next();
        } while (filesToMove.isEmpty() && !filesForParent.isEmpty());

        final Either<FilesError, List<FileMoved>> movedFileSuccessEithers = moveFilesIfAuthorized.moveFiles(filesToMove, newParent, authenticatedUser.getId());

        if (movedFileSuccessEithers.isLeft()) {
            return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(movedFileSuccessEithers.getLeft().getReason().toString())));
        } else {
            return Result.success(movedFileSuccessEithers.get().stream().map(files::trigger).toList());
        }
    }

    /**
     * Moves an explicit set of files and folders. Every listed file and folder must exist, and all
     * moves must be authorized. Events fire only after both the file and the folder moves succeed.
     */
    public Optional<DataroomContentError> moveContentsToParentIdForWhichIHaveAccess(final @NonNull List<UUID> contentIds, final @NonNull UUID newParentId, final @NonNull SecutransferUser currentlyAuthenticatedUser) {

        if (contentIds.size() >= MAX_MOVES_PER_CALL) {
            return Optional.of(DataroomContentValidationError.from(DataroomContentValidationErrorCode.CONTENTID_VALIDATION_ERROR,
                    ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.CONTENT_IDS, ValidationErrorCode.TOO_MANY_IDS)));
        }

        Either<ArgumentRelatedValidationErrors, Parent> newParentDomainModelMaybe = parentResolver.getAvailableParentEither(newParentId);

        if (Result.hasFailed(newParentDomainModelMaybe)) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.PARENT_DOES_NOT_EXIST));
        }

        Parent newParent = Result.getSuccess(newParentDomainModelMaybe);

        // Any failure to split the ids into file and folder ids is returned unchanged.
        Either<DataroomContentError, Tuple2<List<FileId>, List<FolderId>>> contentIdToFileIdAndFolderIdListsMaybe = contentService.splitContentIdsToFolderIdsAndFileIds(contentIds.stream().map(ContentId::from).toList());
        if (Result.hasFailed(contentIdToFileIdAndFolderIdListsMaybe)) {
            return Optional.of(Result.getFailure(contentIdToFileIdAndFolderIdListsMaybe));
        }

        List<FileId> fileIds = contentIdToFileIdAndFolderIdListsMaybe.get()._1();
        List<FolderId> folderIds = contentIdToFileIdAndFolderIdListsMaybe.get()._2();

        // If any listed file cannot be loaded, the whole call fails with FILE_NOT_FOUND, whatever
        // the underlying error was.
        Either<FilesError, List<File>> filesThatExistMaybes = contentService.getFilesThatExist(fileIds);

        if (filesThatExistMaybes.isLeft()) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.FILE_NOT_FOUND));
        }

        List<File> filesToMove = filesThatExistMaybes.get();

        // Missing folders are handled the same way and report FOLDER_NOT_FOUND.
        Either<FolderError, List<Folder>> foldersTHatExistMaybes = contentService.getFoldersThatExist(folderIds);

        if (foldersTHatExistMaybes.isLeft()) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.FOLDER_NOT_FOUND));
        }

        List<Folder> foldersToMove = foldersTHatExistMaybes.get();

        // Files are moved before folders. If the folder move then fails, the already moved files
        // get no triggered events, because triggering happens only after both steps succeed.
        Either<FilesError, List<FileMoved>> movedFilesMaybes = moveFilesIfAuthorized.moveFiles(filesToMove, newParent, currentlyAuthenticatedUser.getId());

        if (movedFilesMaybes.isLeft()) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(movedFilesMaybes.getLeft().getReason().toString())));
        }

        Either<FolderError, List<FolderMoved>> movedFoldersMaybes = moveFoldersIfAuthorized.moveFolders(foldersToMove, newParent, currentlyAuthenticatedUser.getId());

        if (movedFoldersMaybes.isLeft()) {
            return Optional.of(DataroomContentDomainError.from(DataroomContentDomainErrorCode.valueOf(movedFoldersMaybes.getLeft().getReason().toString())));
        }

        // File events are triggered first, then folder events.
        movedFilesMaybes.get().forEach(files::trigger);

        movedFoldersMaybes.get().forEach(folders::trigger);

        return Optional.empty();

    }
}
