/*
 * Maps a FileEvent together with its File to an optional AuditRecord. Only two event types produce
 * a record: registration for sharing, and being made accessible. Both records share the same base
 * columns: file id, name, dataroom id and encryption flag. The accessible record adds the
 * uploader's email and any rename since upload. The user lookup is the only external call, and its
 * failures are absorbed into an "unavailable" column.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.audit.domain.model.AuditChanges;
import com.dravanix.audit.domain.model.AuditDetails;
import com.dravanix.dataroom.domain.audit.AuditRecord;
import com.dravanix.dataroom.domain.audit.DataroomAuditColumn;
import com.dravanix.dataroom.domain.audit.DataroomAuditEventType;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
class FileAuditEvents {

    private final SecutransferUsers secutransferUsers;

    Optional<AuditRecord> of(FileEvent event,
                             File file) {
        // A null event fails here with NullPointerException rather than reaching the switch.
        Objects.requireNonNull(event);
        return switch (event) {
            case FileWasIntendedForSharing ignored -> Optional.of(
                new AuditRecord(DataroomAuditEventType.FILE_REGISTERED, fileDetails(file).build()));
            case FileMadeAccessible accessible -> Optional.of(
                new AuditRecord(DataroomAuditEventType.FILE_MADE_ACCESSIBLE, accessibleDetails(file, accessible)));
            // Any other FileEvent subtype produces no audit record.
            default -> Optional.empty();
        };
    }

    private AuditDetails.Builder fileDetails(File file) {
        return AuditDetails.builder()
            .with(DataroomAuditColumn.FILE_UUID, file.id().getId().toString())
            .with(DataroomAuditColumn.FILE_NAME, file.getName().getName())
            .with(DataroomAuditColumn.DATAROOM_UUID, file.getContainingDataroomId().getId().toString())
            .with(DataroomAuditColumn.ENCRYPTED, String.valueOf(file.getFileInformation().isEncrypted()));
    }

    private AuditDetails accessibleDetails(File file, FileMadeAccessible accessible) {
        // The builder is mutated by the ifPresentOrElse branches and the optional changes below
        // before build is called once at the end.
        var builder = fileDetails(file);
        // When no email is found, or the lookup throws, UPLOADED_BY is marked unavailable instead
        // of being left out.
        emailOf(accessible.getCreatedBySecutransferUser())
            .ifPresentOrElse(
                email -> builder.with(DataroomAuditColumn.UPLOADED_BY, email),
                () -> builder.unavailable(DataroomAuditColumn.UPLOADED_BY));
        // The change records FILE_NAME going from the name at upload to the current file name.
        var changes = AuditChanges.builder()
            .withString(DataroomAuditColumn.FILE_NAME.name(), accessible.getNameAtUpload().getName(),
                accessible.getFileName().getName())
            .build();
        // Changes are attached only when the built AuditChanges is not empty.
        if (!changes.isEmpty()) {
            builder.withChanges(changes);
        }
        return builder.build();
    }

    private Optional<String> emailOf(UUID secutransferUserId) {
        try {
            return secutransferUsers.findBy(SecutransferUserId.from(secutransferUserId))
                .map(SecutransferUser::getEmail)
                .map(SecutransferUserEmail::getEmail);
        } catch (RuntimeException e) {
            // Any RuntimeException from the user lookup or from SecutransferUserId.from is treated
            // the same as a missing user.
            return Optional.empty();
        }
    }

}
