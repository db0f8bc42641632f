/*
 * Immutable event recording that uploading one chunk of a file failed, keeping the upload error
 * alongside the file UUID, chunk size, offset and storage slot. Callers create it through now,
 * which stamps the current time; because a constructor is written out, Lombok's @Value adds no
 * other, and the private one null-checks each argument and assigns a random event id.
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
public class FileContentChunkUploadFailed implements FileContentChunkEvent {

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  @NonNull FileContentChunkUploadError error;
  @NonNull UUID fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;

  /**
   * Calls getId on forFile first, so a null file throws NullPointerException here; the remaining
   * arguments are null-checked by the constructor.
   */
  public static FileContentChunkUploadFailed now(FileContentChunkUploadError error,
                                                 FileId forFile,
                                                 ChunkSize ofSize,
                                                 ChunkOffset withOffset,
                                                 FileContentStorageSlotId atStorageSlotId) {
    return new FileContentChunkUploadFailed(
        UniformPreciseTime.now(),
        error,
        forFile.getId(),
        ofSize,
        withOffset,
        atStorageSlotId
    );
  }

  private FileContentChunkUploadFailed(@NonNull UniformPreciseTime when,
                                       @NonNull FileContentChunkUploadError error,
                                       @NonNull UUID fileIdUsedForName,
                                       @NonNull ChunkSize ofSize,
                                       @NonNull ChunkOffset withOffset,
                                       @NonNull FileContentStorageSlotId atStorageSlotId) {
    // A fresh random id per event keeps otherwise identical failures distinct under the generated
    // equals.
    this.eventId = UUID.randomUUID();
    this.when = when;
    this.error = error;
    this.fileIdUsedForName = fileIdUsedForName;
    this.ofSize = ofSize;
    this.withOffset = withOffset;
    this.atStorageSlotId = atStorageSlotId;
  }
}
