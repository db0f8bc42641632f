/*
 * Creates new file entries in a dataroom for the authenticated user. The user must hold an access
 * role for the parent. Each input is then validated and turned into a RawFile with a fresh random
 * id and the current time. If any input fails validation, a single failure is returned and nothing
 * is shared. Otherwise all RawFiles go to IntendFilesForSharing in one call, and its result is
 * passed back.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileNameBlacklist;
import com.dravanix.dataroom.domain.file.model.FileSharingDomainError;
import com.dravanix.dataroom.domain.file.model.FileSharingDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.FileSharingError;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationError;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationErrorCode;
import com.dravanix.dataroom.domain.file.model.IntendFilesForSharing;
import com.dravanix.dataroom.domain.file.model.RawFile;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;

@AllArgsConstructor
public class ShareFileThroughDataroom {

    private final AssignedAccessRoles assignedAccessRoles;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final IntendFilesForSharing intendFilesForSharing;
    private final FileNameBlacklist fileNameBlacklist;

    /**
     * Wraps size validation errors under COULD_NOT_SHARE_FILE_WITH_THIS_SIZE, keeping the
     * underlying errors.
     */
    private FileSharingError retrieveFileSharingErrorFromFileSize(ArgumentRelatedValidationErrors error) {
        return FileSharingValidationError.from(FileSharingValidationErrorCode.COULD_NOT_SHARE_FILE_WITH_THIS_SIZE, error);
    }

    /**
     * Wraps name validation errors under COULD_NOT_SHARE_FILE_WITH_THIS_NAME, keeping the
     * underlying errors.
     */
    private FileSharingError retrieveFileSharingErrorFromFileSystemCompatibleName(ArgumentRelatedValidationErrors error) {
        return FileSharingValidationError.from(FileSharingValidationErrorCode.COULD_NOT_SHARE_FILE_WITH_THIS_NAME, error);
    }

    public Either<FileSharingError, List<File>> shareFilesThroughDataroom(
            Collection<ShareFileInput> files,
            @NonNull ParentId parentId
    ) {
        SecutransferUser secutransferUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        // Without an access role for the parent, the call fails before any input is validated.
        if (assignedAccessRoles.findForSecutransferUserForParentId(parentId, secutransferUser.getId()).isEmpty()) {
            return fail(FileSharingDomainError.from(FileSharingDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM));
        }

        // Results are collected into a List in input order, so when several inputs fail, the first
        // failing input is reported; the list passed on for sharing follows input order as well.
        List<Either<FileSharingError, RawFile>> toShareFiles =
                files
                        .stream()
                        .<Either<FileSharingError, RawFile>>map(file -> {

                            Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> fileSystemCompatibleName =
                                    FileSystemCompatibleName.from(file.name());
                            // Each input is checked as name, then blacklist, then size; the first
                            // failing check decides that input's error.
                            if (hasFailed(fileSystemCompatibleName)) {
                                return fail(retrieveFileSharingErrorFromFileSystemCompatibleName(getFailure(fileSystemCompatibleName)));
                            }

                            if (fileNameBlacklist.isBlacklisted(getSuccess(fileSystemCompatibleName), secutransferUser.getId())) {
                                return fail(FileSharingDomainError.from(FileSharingDomainErrorCode.FILE_NAME_IS_BLACKLISTED));
                            }

                            Either<ArgumentRelatedValidationErrors, FileSize> fileSize =
                                    FileSize.from(file.size());
                            if (hasFailed(fileSize)) {
                                return fail(retrieveFileSharingErrorFromFileSize(getFailure(fileSize)));
                            }

                            // fileSystemLastModified is read as epoch milliseconds, e.g. 1000
                            // becomes one second after 1970-01-01T00:00Z.
                            UniformPreciseTime fileSystemLastModified = UniformPreciseTime.from(Instant.ofEpochMilli(file.fileSystemLastModified()));
                            // A null upload strategy becomes an empty Optional rather than a
                            // default value.
                            Optional<UploadStrategy> uploadStrategy = Optional.ofNullable(file.uploadStrategy());
                            // A missing upload source defaults to UPLOAD.
                            UploadSource uploadSource = Optional.ofNullable(file.uploadSource()).isEmpty() ? UploadSource.UPLOAD : file.uploadSource();

                            // Every input gets a new random FileId and the current time, so
                            // sharing the same name twice creates two distinct files.
                            return success(
                                    RawFile.from(
                                            FileId.from(UUID.randomUUID()),
                                            getSuccess(fileSystemCompatibleName),
                                            getSuccess(fileSize),
                                            UniformPreciseTime.now(),
                                            fileSystemLastModified,
                                            uploadStrategy,
                                            uploadSource
                                    )
                            );
                        }).collect(Collectors.toList());

        // A single failed input aborts the whole batch; swap().get() extracts its error.
        var validationError = toShareFiles.stream().filter(Result::hasFailed).findFirst();
        if (validationError.isPresent()) {
            return fail(validationError.get().swap().get());
        }

        // Reaching this point means every result succeeded, so the filter keeps all inputs.
        var sharedResult = intendFilesForSharing
                .shareFiles(
                        toShareFiles.stream().filter(Result::hasSucceeded).map(Result::getSuccess).toList(),
                        parentId,
                        secutransferUser.getId()
                );
        // The sharing failure is returned as is; on success the list is rewrapped unchanged.
        if (hasFailed(sharedResult)) {
            return fail(getFailure(sharedResult));
        }

        return success(getSuccess(sharedResult));
    }
}
