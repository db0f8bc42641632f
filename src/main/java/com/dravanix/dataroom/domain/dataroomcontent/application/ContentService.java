/*
 * Provides lookups over files and folders for dataroom content operations. It loads only entities
 * that exist, gathers file detail summaries, splits mixed content ids into file ids and folder
 * ids, and checks that a selection shares one parent. Its only state is the three injected
 * lookups. Methods that return Either report failures as a Left, while the list queries have no
 * failure channel.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.fileversion.LoadFileIfLatestVersion;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
@Log4j2
public class ContentService {
    private final LoadFileIfLatestVersion loadFileIfLatestVersion;
    private final Files files;
    private final Folders folders;

    public Either<FilesError, List<File>> getFilesThatExist(List<FileId> fileIds) {
        Either<FilesError, List<File>> result = loadFileIfLatestVersion.loadByFileIds(fileIds);
        // Whatever the loader's failure was, it is replaced by one validation error saying the
        // selected files do not exist, tagged with the file name argument.
        if (Result.hasFailed(result)) {
            return Result.fail(FilesValidationError.from(FilesErrorCode.SELECTED_FILES_DO_NOT_EXIST, DefaultArgumentNameCode.FILE_NAME,
                ValidationErrorCode.DOES_NOT_EXIST));
        }
        return result;
    }

    public List<File> getFilesThatExistForParent(ParentId parentId, Pageable page) {
        // The caller's Pageable is passed straight to the loader; unlike getFilesThatExist, this
        // method has no error result.
        return loadFileIfLatestVersion.loadByParentId(parentId, page);
    }

    public List<FilesDetail> getFileDetailsForDatarooms(List<DataroomId> dataroomIds) {
        return files.findFilesDetailByDataroomIds(dataroomIds);
    }

    public List<FilesDetail> getFilesDetailsForFolders(List<FolderId> folderIds) {
        // Details are keyed by their parent id, which is matched against each requested folder's
        // UUID; Collectors.toMap throws IllegalStateException if two details share a parent id.
        final Map<UUID, FilesDetail> folderIdToDetailsWithNonNullCount =
            files.findFilesDetailsForFolderSubtrees(folderIds).stream()
                .collect(Collectors.toMap(FilesDetail::getParentId, Function.identity()));

        // Folders without any found details get an empty detail entry
        return folderIds.stream()
            .map(folderId -> folderIdToDetailsWithNonNullCount.getOrDefault(folderId.getId(), FilesDetail.from(folderId.getId())))
            .toList();
    }

    public Either<FolderError, List<Folder>> getFoldersThatExist(List<FolderId> folderIds) {
        final List<Folder> allFolders = folders.findByIdList(folderIds);
        // Only the counts are compared. If folderIds holds a duplicate such as [A, A] and
        // findByIdList returns one folder per distinct id, this reports NOT_ALL_FOLDERS_EXISTS
        // even though A exists.
        if (allFolders.size() != folderIds.size()) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.NOT_ALL_FOLDERS_EXISTS));
        }
        return Result.success(allFolders);
    }

    protected Either<DataroomContentError, Tuple2<List<FileId>, List<FolderId>>> splitContentIdsToFolderIdsAndFileIds(List<ContentId> contentIds) {
        List<FileId> fileIds = new ArrayList<>();
        List<FolderId> folderIds = new ArrayList<>();

        for (ContentId contentId : contentIds) {
            // Each id is tested as a file first and as a folder second, so an id that matches both
            // is counted as a file.
            if (contentId.isFileId(files)) {
                fileIds.add(contentId.convertToFileId());
            } else if (contentId.isFolderId(folders)) {
                folderIds.add(contentId.convertToFolderId());
            } else {
                // The first id that matches neither stops the loop, and the whole call fails with
                // no partial split returned.
                return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.CONTENT_ID_DOES_NOT_EXIST));
            }
        }

        return Result.success(new Tuple2<>(fileIds, folderIds));
    }

    private Either<DataroomContentError, ParentId> validateExistingItemsAllHaveSameParent(List<File> existingFiles, List<Folder> existingFolders) {
        // File and folder parents go into one set, so any number of items under the same parent
        // collapse to a single entry.
        Set<ParentId> distinctParentIds = Stream.concat(existingFiles.stream().map(File::getParentId), existingFolders.stream().map(Folder::getParentId))
                .collect(Collectors.toSet());
        // This fails for mixed parents and also for an empty selection, because zero distinct
        // parents is not exactly one.
        if (distinctParentIds.size() != 1) {
            return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.MORE_THAN_ONE_PARENT_FOUND));
        }
        return Result.success(distinctParentIds.iterator().next());
    }

    public Either<DataroomContentError, ParentId> validateItemsAllHaveSameParent(List<FileId> fileIds, List<FolderId> folderIds) {
        // Only the items the lookups return are compared; if none are returned, the result is
        // MORE_THAN_ONE_PARENT_FOUND even though no parent was found.
        var existingFiles = files.findByIdList(fileIds);
        var existingFolders = folders.findByIdList(folderIds);

        return validateExistingItemsAllHaveSameParent(existingFiles, existingFolders);
    }
}
