/*
 * An immutable File in the uploaded state, holding its file information and upload time. It can
 * produce a made-accessible event with a new name and a move event. It never produces a
 * soft-delete event, so SoftDeleteFiles leaves uploaded files untouched. Equality and hash code
 * use only the file information, so two instances with different upload times but the same
 * information are equal.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UploadedFile implements File {

    // Equality is based on the file information only
    @EqualsAndHashCode.Exclude
    @NonNull UniformPreciseTime uploadedAt;
    @NonNull FileInformation fileInformation;

    /**
     * Public factory, since the all-args constructor is private.
     */
    public static UploadedFile from(UniformPreciseTime uploadedAt, FileInformation fileInformation) {
        return new UploadedFile(uploadedAt, fileInformation);
    }

    /**
     * Builds a renamed FileMadeAccessible event stamped with the current time. It carries both the
     * old and the new name, plus the sharer, the parent, the containing folder name and the
     * dataroom's id and name. The file itself is not changed.
     */
    public FileEvent makeFileAccessibleWithNewName(FileSystemCompatibleName containingFolderName, Dataroom dataroom, FileSystemCompatibleName newFileName) {
        return FileMadeAccessible.renamed(UniformPreciseTime.now(), fileInformation.getId(), fileInformation.getName(), newFileName, fileInformation.getSharer(), fileInformation.getParentId(), containingFolderName, dataroom.getId(), dataroom.getName());
    }

    @Override
    public Optional<FileMoved> move(ParentId newParentId, FileSystemCompatibleName fileName, Stream<SecutransferUserId> usersWithAccessBeforeMove, Stream<SecutransferUserId> usersWithAccessAfterMove) {
        // No event is produced when the parent id and its in-dataroom id both match the current
        // ones, so moving a file onto itself does nothing.
        if (newParentId.equals(this.getParentId()) && newParentId.getInDataroomId().equals(getFileInformation().getParentId().getInDataroomId())) {
            return Optional.empty();
        }
        // The event lists the new parent and dataroom first, then the old ones, then the name and
        // the two streams of users with access before and after the move.
        return Optional.of(
          FileMoved.now(
            this.getFileInformation().getId(),
            newParentId,
            newParentId.getInDataroomId(),
            this.getParentId(),
            this.getFileInformation().getParentId().getInDataroomId(),
            fileName,
            usersWithAccessBeforeMove,
            usersWithAccessAfterMove)
        );
    }

    /**
     * Always empty, whatever the trigger or paths.
     */
    @Override
    public Optional<FileSoftDeleted> softDelete(DeletionTrigger trigger, DataroomContentPath filePath, DataroomContentPath uuidPath) {
        return Optional.empty();
    }
}
