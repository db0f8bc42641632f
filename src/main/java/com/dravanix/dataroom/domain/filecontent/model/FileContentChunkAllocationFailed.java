/*
 * Records that reserving space for one chunk of a file's content failed, as an immutable event
 * holding the allocation error, the file's UUID, the chunk size and offset, and the storage slot.
 * The static now factory is the only way to build it: it stamps the current time and hands off to
 * the private constructor, which null-checks each argument and draws a fresh random event id.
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
public class FileContentChunkAllocationFailed implements FileContentChunkEvent {

  @NonNull UUID eventId;
  @NonNull UniformPreciseTime when;
  @NonNull FileContentChunkAllocationError error;
  @NonNull UUID fileIdUsedForName;
  @NonNull ChunkSize ofSize;
  @NonNull ChunkOffset withOffset;
  @NonNull FileContentStorageSlotId atStorageSlotId;

  /**
   * Calls getId on forFile before anything else, so a null file throws NullPointerException here
   * rather than in the constructor's null checks, which catch every other argument.
   */
  public static FileContentChunkAllocationFailed now(FileContentChunkAllocationError error,
                                                     FileId forFile,
                                                     ChunkSize ofSize,
                                                     ChunkOffset withOffset,
                                                     FileContentStorageSlotId atStorageSlotId) {
    return new FileContentChunkAllocationFailed(
        UniformPreciseTime.now(),
        error,
        forFile.getId(),
        ofSize,
        withOffset,
        atStorageSlotId
    );
  }

  private FileContentChunkAllocationFailed(@NonNull UniformPreciseTime when,
                                           @NonNull FileContentChunkAllocationError error,
                                           @NonNull UUID fileIdUsedForName,
                                           @NonNull ChunkSize ofSize,
                                           @NonNull ChunkOffset withOffset,
                                           @NonNull FileContentStorageSlotId atStorageSlotId) {
    // Random for each instance, so two events built from identical arguments still differ under
    // the equals that @Value generates.
    this.eventId = UUID.randomUUID();
    this.when = when;
    this.error = error;
    this.fileIdUsedForName = fileIdUsedForName;
    this.ofSize = ofSize;
    this.withOffset = withOffset;
    this.atStorageSlotId = atStorageSlotId;
  }
}
