/*
 * Maps a folder event and its folder to an optional audit record; as shown, `of` ignores both
 * arguments and always returns an empty Optional, so no record is produced.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.audit.AuditRecord;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderEvent;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
final class FolderAuditEvents {
    static Optional<AuditRecord> of(FolderEvent folderEvent, Folder folder) {
        return Optional.empty();
    }
}
