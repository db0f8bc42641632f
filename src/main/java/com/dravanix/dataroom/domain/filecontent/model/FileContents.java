/*
 * Repository contract for file content: lookups by file id, a separate lookup for files in review,
 * applying events to get updated content, and system and per-user storage checks.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

public interface FileContents {

    Optional<FileContent> findForFileInReview(FileId fileContentId);

    Optional<FileContent> findForFile(FileId fileId);

    FileContent trigger(final FileContentEvent event);

    boolean hasSystemStorageLeftFor(final ByteSize size);

    UserFileContentStorageUsage findStorageUsageByUser(final SecutransferUserId userId);
}
