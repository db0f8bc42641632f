package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

/** A review outcome after which the reviewed file is removed. */
@Getter
public abstract class FileReviewRemovalEvent implements FileEvent {
  @NonNull private final UUID eventId = UUID.randomUUID();
  @NonNull private final UniformPreciseTime when = UniformPreciseTime.now();
  @NonNull private final FileInformation fileInformation;
  @NonNull private final Set<UUID> userWithAccess;
  @NonNull private final ReviewResult reviewResult;

  protected FileReviewRemovalEvent(
      @NonNull FileInformation fileInformation,
      @NonNull Set<UUID> userWithAccess,
      @NonNull ReviewResult reviewResult) {
    this.fileInformation = fileInformation;
    this.userWithAccess = userWithAccess;
    this.reviewResult = reviewResult;
  }

  @Override
  public UUID getFileId() {
    return fileInformation.getId().getId();
  }
}
