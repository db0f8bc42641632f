/*
 * Review outcome for one file, stamped with the current time; the subclass names the outcome.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

@Getter
public abstract class FileReviewEvent implements FileEvent {
  @NonNull
  private final UUID eventId = UUID.randomUUID();
  @NonNull
  private final UniformPreciseTime when = UniformPreciseTime.now();
  @NonNull
  private final UUID fileId;

  protected FileReviewEvent(@NonNull FileId fileId) {
    this.fileId = fileId.getId();
  }
}
