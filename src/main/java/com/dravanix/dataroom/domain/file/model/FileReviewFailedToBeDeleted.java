/*
 * Review removal event fixed to ReviewResult.REVIEW_FAILED_TO_BE_DELETED; now is the only way in.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Set;
import java.util.UUID;

public final class FileReviewFailedToBeDeleted extends FileReviewRemovalEvent {

  private FileReviewFailedToBeDeleted(FileInformation fileInformation, Set<UUID> userWithAccess) {
    super(fileInformation, userWithAccess, ReviewResult.REVIEW_FAILED_TO_BE_DELETED);
  }

  public static FileReviewFailedToBeDeleted now(FileInformation fileInformation, Set<UUID> userWithAccess) {
    return new FileReviewFailedToBeDeleted(fileInformation, userWithAccess);
  }
}
