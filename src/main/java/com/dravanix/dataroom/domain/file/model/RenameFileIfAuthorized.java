/*
 * Renames one file for a user after three checks, in this order. The file must exist with its
 * version history, the user must be allowed RENAME on its parent, and no other content under the
 * same parent may already carry the new name. The versioned file produces the rename event, and
 * Files persists it and returns the resulting state as the success value.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.filewithversions.FileWithVersions;
import com.dravanix.dataroom.domain.file.model.filewithversions.FilesWithVersions;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RenameFileIfAuthorized {

    Files files;
    DetectDataroomContentCollision detectDataroomContentCollision;
    FilesWithVersions filesWithVersions;
    AuthorizeActions authorizeActions;

    /**
     * Authorization is evaluated against the file's parent; a refusal is passed on together with
     * USER_IS_NOT_AUTHORIZED_TO_RENAME_FILE.
     */
    protected Optional<FilesError> isAuthorized(File file, SecutransferUserId userId) {
        return authorizeActions.authorizeActions(
                file.getFileInformation().getParentId(),
                userId,
                FilesAction.of(FilesActionName.RENAME, file.getParentId()))
                .map(authError -> FileDomainError.from(authError, FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_RENAME_FILE));
    }

    public Either<FilesError, File> renameFileIfAuthorized(FileSystemCompatibleName name, FileId fileId, SecutransferUserId userId) {
        final Optional<FileWithVersions> versionedFile = filesWithVersions.findById(fileId);
        // A missing file is reported as lack of access rather than as not found.
        if (versionedFile.isEmpty()) {
            return Result.fail(FileDomainError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE));
        }
        final FileWithVersions versionedFileContainer = versionedFile.get();

        // Only the latest version is checked for permission, not older versions.
        final Optional<FilesError> isAuthorized = isAuthorized(versionedFileContainer.latestVersion(), userId);
        if (OptionalError.hasFailed(isAuthorized)) {
            return Result.fail(OptionalError.getFailure(isAuthorized));
        }

        final boolean nameExists = detectDataroomContentCollision.checkIfContentWithNameAlreadyExists(
                versionedFileContainer.getParentId(), name, Either.left(fileId));
        if (nameExists) {
            return Result.fail(FileDomainError.from(FilesErrorCode.FILE_NAME_ALREADY_EXISTS));
        }

        // The versioned file may still refuse the rename; its error is returned unchanged and
        // nothing is triggered.
        final Either<FilesError, FileRenamed> maybeFileRenamedEvent = versionedFileContainer.rename(fileId, name, userId);
        if (maybeFileRenamedEvent.isLeft()) {
            return Result.fail(maybeFileRenamedEvent.getLeft());
        }

        return Result.success(files.trigger(maybeFileRenamedEvent.get()));
    }
}
