/*
 * Shared contract for chunked file content events: implementations supply only the naming file id,
 * and both the typed FileId and the aggregate id derive from it.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

public interface ChunkedFileContentEvent extends DomainEvent {
    UUID getFileIdUsedForName();

    default FileId forFileId()
    {
        return FileId.from(getFileIdUsedForName());
    }

    default UUID getAggregateId()
    {
        return getFileIdUsedForName();
    }
}
