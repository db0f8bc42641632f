/*
 * Works out deletion dates for a batch of files on behalf of one user, returning for each file
 * either an error or a date. Files are loaded in one call and authorized grouped by parent. The
 * datarooms of the authorized files are then loaded in one more call. CalculateDeletionDateForFile
 * produces each date from a file and its dataroom. Requested ids that findByIdList does not return
 * get no entry in the result map.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.CalculateDeletionDateForFile;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodError;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CalculateDeletionDateForFileService {

    private final Files files;

    private final Datarooms datarooms;

    private final CalculateDeletionDateForFile calculateDeletionDateForFile;

    private final AuthorizeActions authorizeActions;

    public Map<FileId, Either<DeletionPeriodError, DeletionDate>> calculateDeletionDatesForFiles(
            List<FileId> fileIds,
            SecutransferUser currentlyAuthenticatedUser
    ) {
        var foundFiles = files.findByIdList(fileIds);

        Map<ParentId, Optional<DeletionPeriodDomainError>> authorizationErrorsByParentId = new HashMap<>();
        Map<FileId, File> authorizedFiles = new HashMap<>();
        Map<FileId, Either<DeletionPeriodError, DeletionDate>> results = new HashMap<>();

        for (File file : foundFiles) {
            // Authorization runs once per parent id. The first file seen for a parent is checked,
            // and its outcome, including an empty Optional for success, is reused for every later
            // file with that parent. Example: files A and B under P plus C under Q cause two
            // checks, not three.
            var authorizationError = authorizationErrorsByParentId.computeIfAbsent(
                    file.getParentId(),
                    id -> checkIfUserIsAuthorizedToViewDeletionDate(
                            file,
                            currentlyAuthenticatedUser
                    )
            );

            if (authorizationError.isPresent()) {
                results.put(file.id(), Result.fail(authorizationError.get()));
            } else {
                authorizedFiles.put(file.id(), file);
            }
        }

        var dataroomsById = loadDatarooms(authorizedFiles.values());

        // A file whose containing dataroom was not returned by the batch load gets
        // DATAROOM_NOT_FOUND instead of a date. Authorization failures were already put into
        // results above, so every found file ends with exactly one entry.
        authorizedFiles.forEach((id, file) -> {
            var dataroom = dataroomsById.get(file.getContainingDataroomId());
            results.put(id, dataroom == null ? Result.fail(
                            DeletionPeriodDomainError.from(DeletionPeriodDomainErrorCode.DATAROOM_NOT_FOUND)) :
                    calculateDeletionDateForFile.calculateDeletionDateForFile(dataroom, file)
            );
        });

        return results;
    }


    /**
     * Ids are deduplicated before loading, and an empty set returns at once without querying.
     * Collectors.toMap throws IllegalStateException on duplicate keys, so the loaded datarooms
     * must have distinct ids.
     */
    private Map<DataroomId, Dataroom> loadDatarooms(Collection<File> authorizedFiles) {
        var dataroomIds = authorizedFiles.stream()
                .map(File::getContainingDataroomId)
                .distinct()
                .toList();
        if (dataroomIds.isEmpty()) {
            return Map.of();
        }

        return datarooms.findByIdList(dataroomIds).stream()
                .collect(Collectors.toMap(Dataroom::getId, Function.identity()));
    }

    /**
     * Checks VIEW_DELETION_DATE scoped to the file's parent inside its containing dataroom.
     * USER_HAS_NO_ACCESS becomes USER_HAS_NO_ACCESS_TO_FILE, and every other code becomes
     * USER_IS_NOT_AUTHORIZED_TO_VIEW_DELETION_DATE. No code means the user is authorized.
     */
    private Optional<DeletionPeriodDomainError> checkIfUserIsAuthorizedToViewDeletionDate(
            File file,
            SecutransferUser currentlyAuthenticatedUser
    ) {
        return authorizeActions.authorizeActions(
                        file.getContainingDataroomId(),
                        currentlyAuthenticatedUser.getId(),
                        FilesAction.of(FilesActionName.VIEW_DELETION_DATE, file.getParentId())
                )
                .map(code ->
                        DeletionPeriodDomainError.from(code == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                                ? DeletionPeriodDomainErrorCode.USER_HAS_NO_ACCESS_TO_FILE
                                : DeletionPeriodDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_VIEW_DELETION_DATE)
                );
    }
}
