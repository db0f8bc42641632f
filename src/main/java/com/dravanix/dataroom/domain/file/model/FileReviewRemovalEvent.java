/*
 * Review outcome that removes the file: it carries the file's information, the users who had
 * access and the review result the subclass names.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

@Getter
public abstract class FileReviewRemovalEvent extends FileReviewEvent {
  @NonNull
  private final FileInformation fileInformation;
  @NonNull
  private final Set<UUID> userWithAccess;
  @NonNull
  private final ReviewResult reviewResult;

  protected FileReviewRemovalEvent(
      @NonNull FileInformation fileInformation,
      @NonNull Set<UUID> userWithAccess,
      @NonNull ReviewResult reviewResult) {
    super(fileInformation.getId());
    this.fileInformation = fileInformation;
    this.userWithAccess = userWithAccess;
    this.reviewResult = reviewResult;
  }
}
