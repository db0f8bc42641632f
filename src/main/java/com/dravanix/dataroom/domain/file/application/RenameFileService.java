/*
 * Renames a file for the currently authenticated user after two name checks. The new name must
 * first convert to a FileSystemCompatibleName and must then not be blacklisted for this user. Only
 * then are the name, file id and user id handed to RenameFileIfAuthorized, whose result is
 * returned as is.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileNameBlacklist;
import com.dravanix.dataroom.domain.file.model.RenameFileIfAuthorized;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.FILE_NAME_IS_BLACKLISTED;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.FILE_NAME_IS_NOT_VALID;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.hasFailed;

@AllArgsConstructor
public class RenameFileService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final RenameFileIfAuthorized renameFileIfAuthorized;
    private final FileNameBlacklist fileNameBlacklist;

    public Either<FilesError, File> renameFileIfAuthorized(final UUID fileUUId, final String newFileName) {

        FileId id = FileId.from(fileUUId);
        Either<ArgumentRelatedValidationErrors,
                FileSystemCompatibleName> newFilename = FileSystemCompatibleName.from(newFileName);

        // The name is checked before the user lookup, so an invalid name yields
        // FILE_NAME_IS_NOT_VALID without resolving the user; the detailed validation errors are
        // dropped.
        if (hasFailed(newFilename)) {
            return fail(FileDomainError.from(FILE_NAME_IS_NOT_VALID));
        }

        SecutransferUser user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
        // The blacklist check takes the user id, so the same name may be allowed for one user and
        // refused for another.
        if (fileNameBlacklist.isBlacklisted(newFilename.get(), user.getId())) {
            return fail(FileDomainError.from(FILE_NAME_IS_BLACKLISTED));
        }

        return renameFileIfAuthorized.renameFileIfAuthorized(newFilename.get(), id, user.getId());
    }
}
