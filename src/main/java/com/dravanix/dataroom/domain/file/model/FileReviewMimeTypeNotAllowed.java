/*
 * Review removal event fixed to ReviewResult.MIME_TYPE_NOT_ALLOWED; now is the only way in.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Set;
import java.util.UUID;

public final class FileReviewMimeTypeNotAllowed extends FileReviewRemovalEvent {

  private FileReviewMimeTypeNotAllowed(FileInformation fileInformation, Set<UUID> userWithAccess) {
    super(fileInformation, userWithAccess, ReviewResult.MIME_TYPE_NOT_ALLOWED);
  }

  public static FileReviewMimeTypeNotAllowed now(FileInformation fileInformation, Set<UUID> userWithAccess) {
    return new FileReviewMimeTypeNotAllowed(fileInformation, userWithAccess);
  }
}
