/*
 * Immutable event recording that one chunk of a file's content was deleted, identified by file
 * UUID, size, offset and storage slot. It is built only through now, which stamps the current
 * time, while the private constructor null-checks every argument and draws a random event id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentChunkDeleted implements FileContentChunkEvent {

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  /**
   * Kept as a raw UUID; FileContentChunkEvent rewraps it as a FileId and returns it as the
   * aggregate id.
   */
  @NonNull UUID fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;

  /**
   * Unwraps forFile to its UUID up front, so a null file fails with NullPointerException in this
   * method.
   */
  public static FileContentChunkDeleted now(FileId forFile,
                                            ChunkSize ofSize,
                                            ChunkOffset withOffset,
                                            FileContentStorageSlotId atStorageSlotId) {
    return new FileContentChunkDeleted(
        UniformPreciseTime.now(),
        forFile.getId(),
        ofSize,
        withOffset,
        atStorageSlotId
    );
  }

  private FileContentChunkDeleted(@NonNull UniformPreciseTime when,
                                  @NonNull UUID fileIdUsedForName,
                                  @NonNull ChunkSize ofSize,
                                  @NonNull ChunkOffset withOffset,
                                  @NonNull FileContentStorageSlotId atStorageSlotId) {
    this.eventId = UUID.randomUUID();
    this.when = when;
    this.fileIdUsedForName = fileIdUsedForName;
    this.ofSize = ofSize;
    this.withOffset = withOffset;
    this.atStorageSlotId = atStorageSlotId;
  }
}
