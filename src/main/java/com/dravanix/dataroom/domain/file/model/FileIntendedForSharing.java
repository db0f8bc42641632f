/*
 * Wraps one file's metadata as a file intended for sharing and turns requested operations into
 * domain events. A move yields a FileMoved event only when the target location differs, a soft
 * delete never yields an event, and an upload yields a FileUploaded event stamped with the current
 * time.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public class FileIntendedForSharing implements File {
    @NonNull FileInformation fileInformation;

    public static FileIntendedForSharing from(
        final FileInformation fileInformation
    ) {
        return new FileIntendedForSharing(
            fileInformation
        );
    }

    @Override
    public Optional<FileMoved> move(final ParentId newParentId, final FileSystemCompatibleName fileName, final Stream<SecutransferUserId> usersWithAccessBeforeMove, final Stream<SecutransferUserId> usersWithAccessAfterMove) {
        // No event when both the parent id and its in-dataroom id match the current location;
        // otherwise the event carries the new location first, then the current one.
        if (newParentId.equals(getParentId()) && newParentId.getInDataroomId().equals(getFileInformation().getParentId().getInDataroomId())) {
            return Optional.empty();
        } else {
            return Optional.of(
                FileMoved.now(
                    this.getFileInformation().getId(),
                    newParentId,
                    newParentId.getInDataroomId(),
                    this.getParentId(),
                    this.getFileInformation().getParentId().getInDataroomId(),
                    fileName,
                    usersWithAccessBeforeMove,
                    usersWithAccessAfterMove
                )
            );
        }
    }

    /**
     * Returns no event for any trigger or paths.
     */
    @Override
    public Optional<FileSoftDeleted> softDelete(DeletionTrigger deletionTrigger, DataroomContentPath usersPath, DataroomContentPath uuidsPath) {
        return Optional.empty();
    }

    /**
     * The upload time comes from the clock at call time; the review result and encryption flag
     * come from the caller, not from fileInformation.
     */
    FileUploaded uploadFileWithReviewResult(ReviewResult reviewResult, boolean isEncrypted) {
        return FileUploaded.now(
            this.fileInformation.getId(),
            reviewResult,
            UniformPreciseTime.now(),
            isEncrypted
        );
    }
}
