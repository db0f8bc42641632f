/*
 * Review removal event fixed to ReviewResult.VIRUS_DETECTED; now is the only way in and passes the
 * file information and users with access straight to the superclass.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Set;
import java.util.UUID;

public final class FileReviewVirusDetected extends FileReviewRemovalEvent {

  private FileReviewVirusDetected(FileInformation fileInformation, Set<UUID> userWithAccess) {
    super(fileInformation, userWithAccess, ReviewResult.VIRUS_DETECTED);
  }

  public static FileReviewVirusDetected now(FileInformation fileInformation, Set<UUID> userWithAccess) {
    return new FileReviewVirusDetected(fileInformation, userWithAccess);
  }
}
