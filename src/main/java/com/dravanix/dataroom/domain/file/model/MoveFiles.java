/*
 * Builds FileMoved events that relocate a group of files to a new parent, without checking the
 * caller's permissions. moveFiles first checks that all files and the destination share one
 * dataroom, then that all files share one parent. It then asks each file to move itself, passing a
 * name that does not clash in the destination and the role holders of the old and new parents. The
 * first failure aborts the whole batch and is returned as the Either's left side.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class MoveFiles {
    final RenameDataroomContent renameDataroomContent;
    final AssignedAccessRoles assignedAccessRoles;

    public Either<FilesError, List<FileMoved>> moveFiles(List<File> filesToBeMoved, ParentId newFileParentId) {
        // An empty list returns success at once. The dataroom check below relies on this when it
        // reads the first element.
        if(filesToBeMoved.isEmpty()) {
            return Result.success(List.of());
        }

        Optional<FileDomainError> userAccessValidation = validateDataroomDestinationTheSameAsDataroomSource(filesToBeMoved, newFileParentId);
        if (userAccessValidation.isPresent()) return Result.fail(userAccessValidation.get());

        Optional<FileDomainError> commonParentValidation = validateExistingItemsAllHaveSameParent(filesToBeMoved);
        if (commonParentValidation.isPresent()) return Result.fail(commonParentValidation.get());

        Either<FilesError, List<FileMoved>> moveEventCreation = createMoveEventForFiles(filesToBeMoved, newFileParentId);
        if (moveEventCreation.isLeft()) return Result.fail(moveEventCreation.getLeft());
        return Result.success(moveEventCreation.get());
    }

    private Optional<FileDomainError> validateDataroomDestinationTheSameAsDataroomSource(List<File> filesTobeMoved, ParentId newFileParentId) {
        // Collects the distinct dataroom ids of the sources. More than one is an error before the
        // destination is even compared.
        List<DataroomId> sourceDataroomIds = filesTobeMoved.stream()
                .map(File::getFileInformation)
                .map(f -> f.getParentId().getInDataroomId())
                .distinct()
                .toList();
        if(sourceDataroomIds.size() > 1) {
            return Optional.of(FileDomainError.from(FilesErrorCode.PARENT_ID_ADDRESSES_DIFFERENT_DATAROOM_ID));
        }
        DataroomId sourceDataroomId = sourceDataroomIds.get(0);
        DataroomId destinationDataroomId = newFileParentId.getInDataroomId();
        // Ids are compared by their underlying values through getId, so two DataroomId instances
        // with equal values count as the same dataroom.
        if(sourceDataroomId.getId().equals(destinationDataroomId.getId())) {
            return Optional.empty();
        }
        return Optional.of(FileDomainError.from(FilesErrorCode.PARENT_ID_ADDRESSES_DIFFERENT_DATAROOM_ID));
    }

    private Optional<FileDomainError> validateExistingItemsAllHaveSameParent(List<File> filesToMove) {
        // Relies on ParentId equality: two files count as siblings only if their ParentId objects
        // are equal.
        Set<ParentId> parents = filesToMove.stream()
                .map(File::getFileInformation)
                .map(FileInformation::getParentId)
                .collect(Collectors.toSet());
        if (parents.size() > 1) {
            return Optional.of(FileDomainError.from(FilesErrorCode.MORE_THAN_ONE_PARENT_FOUND));
        }
        return Optional.empty();
    }

    private Either<FilesError, List<FileMoved>> createMoveEventForFiles(List<File> filesToBeMoved, ParentId newFileParentId) {
        List<FileMoved> moveEvents = new ArrayList<>();
        // Users holding roles on the destination or its ancestors are looked up once and reused
        // for every file. Each file still gets a fresh stream because a Stream can be consumed
        // only once.
        Set<SecutransferUserId> newParentUsers = assignedAccessRoles.findForParentIdAndAncestors(newFileParentId).stream()
                .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser)
                .collect(Collectors.toSet());
        for (File file : filesToBeMoved) {
            // The file's id is passed as the left alternative of the id Either. A left result
            // means no usable name was found, and it aborts the batch with
            // FILE_NAME_ALREADY_EXISTS.
            Either<?, FileSystemCompatibleName> nameResult = renameDataroomContent.findNewNameIfContentAlreadyExists(
                    Either.left(file.getFileInformation().getId()), newFileParentId, file.getFileInformation().getName()
            );
            if(nameResult.isLeft()) {
                return Result.fail(FileDomainError.from(FilesErrorCode.FILE_NAME_ALREADY_EXISTS));
            }
            Stream<SecutransferUserId> currentParentUsers = assignedAccessRoles.findForFileParents(file).stream()
                    .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser);
            // move returns an Optional and only present events are collected, so a file may
            // produce no event and the result can be shorter than the input.
            file.move(newFileParentId, nameResult.get(), currentParentUsers, newParentUsers.stream())
                    .ifPresent(moveEvents::add);
        }
        return Result.success(moveEvents);
    }
}
