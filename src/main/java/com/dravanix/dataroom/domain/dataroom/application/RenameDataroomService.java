/*
 * Renames a dataroom on behalf of the currently authenticated user after validating both inputs.
 * The id string and the new name are each parsed into value types, and each parse failure is
 * wrapped as a dataroom validation error with its own code. Only when both parse does it resolve
 * the user and hand the rename, including the authorization decision, to
 * RenameDataroomIfAuthorized.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.RenameDataroomIfAuthorized;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RenameDataroomService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final RenameDataroomIfAuthorized renameDataroomIfAuthorized;

    public Either<DataroomError, Dataroom> renameDataroomIfAuthorized(String dataroomId, String newDataroomName) {
        Either<ArgumentRelatedValidationErrors, DataroomId> wrappedDataroomId = DataroomId.from(dataroomId);
        if (Result.hasFailed(wrappedDataroomId)) { return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID, Result.getFailure(wrappedDataroomId))); }
        DataroomId parsedDataroomId = wrappedDataroomId.get();

        Either<DataroomError, FileSystemCompatibleName> wrappedDataroomName = createFileSystemCompatibleName(newDataroomName);
        // The helper's failure is already a DataroomError, so it is passed through without being
        // wrapped again.
        if (Result.hasFailed(wrappedDataroomName)) { return Result.fail(Result.getFailure(wrappedDataroomName)); }
        FileSystemCompatibleName parsedDataroomName = wrappedDataroomName.get();

        // The user is resolved after validation, so malformed input returns an Either error
        // instead of throwing when nobody is authenticated.
        SecutransferUser currentlyAuthenticatedUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        return renameDataroomIfAuthorized.renameDataroomIfAuthorized(parsedDataroomName, parsedDataroomId, currentlyAuthenticatedUser.getId());
    }

    /**
     * Converts FileSystemCompatibleName's argument errors into a DataroomError with
     * DATAROOM_NAME_IS_NOT_VALID, keeping the original errors inside it.
     */
    private Either<DataroomError, FileSystemCompatibleName> createFileSystemCompatibleName(String dataroomName) {
        Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> wrappedName = FileSystemCompatibleName.from(dataroomName);
        if (Result.hasFailed(wrappedName)) {
            return Result.fail(
                    DataroomValidationError.from(
                            DataroomValidationErrorCode.DATAROOM_NAME_IS_NOT_VALID,
                            Result.getFailure(wrappedName)
                    )
            );
        }
        return Result.success(wrappedName.get());
    }

}
