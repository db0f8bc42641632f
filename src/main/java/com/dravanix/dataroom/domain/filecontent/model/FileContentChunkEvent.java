/*
 * Chunk events keyed by their stored file UUID, which serves as aggregate id and is rewrapped into
 * a FileId on demand.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

public interface FileContentChunkEvent extends DomainEvent, Chunk {

  default FileId forFileId() {
    return FileId.from(getFileIdUsedForName());
  }

  UUID getFileIdUsedForName();

  default UUID getAggregateId() {
    return getFileIdUsedForName();
  }
}
