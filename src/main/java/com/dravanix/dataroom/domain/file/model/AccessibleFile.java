/*
 * Wraps a file's information together with the moment it became accessible, and answers move and
 * soft-delete requests by building domain events instead of changing itself. Equality and hash
 * code look only at the file information, so two instances made accessible at different times
 * still compare equal. A move to the current location yields no event, while soft-deleting always
 * yields one.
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

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessibleFile implements File {

    // equality is defined by the file information only
    @EqualsAndHashCode.Exclude
    @NonNull UniformPreciseTime madeAccessibleAt;
    @NonNull FileInformation fileInformation;

    /**
     * The constructor is private, so this factory is the only way to build an instance; both
     * arguments are checked as non-null by the generated constructor.
     */
    public static AccessibleFile from(final UniformPreciseTime accessibleAt, final FileInformation information) {
        return new AccessibleFile(accessibleAt, information);
    }

    @Override
    public Optional<FileMoved> move(
            final ParentId newParentId,
            final FileSystemCompatibleName fileName,
            final Stream<SecutransferUserId> usersWithAccessBeforeMove,
            final Stream<SecutransferUserId> usersWithAccessAfterMove) {
        // The move counts as a no-op only when the target equals the current parent from
        // getParentId() and its dataroom id also matches the stored parent's dataroom id; for
        // example, moving into the same folder gives an empty result and no FileMoved event.
        if (newParentId.equals(getParentId()) && newParentId.getInDataroomId().equals(getFileInformation().getParentId().getInDataroomId())) {
            return Optional.empty();
        }
        // The event carries both the new and the old parent and dataroom ids, the new name, and
        // the two user streams, which are passed through without being read here.
        return Optional.of(FileMoved.now(getFileInformation().getId(),
                newParentId,
                newParentId.getInDataroomId(),
                getParentId(),
                getFileInformation().getParentId().getInDataroomId(),
                fileName,
                usersWithAccessBeforeMove,
                usersWithAccessAfterMove));
    }

    @Override
    public Optional<FileSoftDeleted> softDelete(
            final DeletionTrigger trigger,
            final DataroomContentPath filePath,
            final DataroomContentPath uuidPath) {
        // Always present; the DTO is built from the raw id inside the file id, the full file
        // information and both supplied paths.
        return Optional.of(FileSoftDeleted.now(trigger, new FileDTO(getFileInformation().getId().getId(), getFileInformation(), filePath, uuidPath)));
    }

}
