/*
 * Review outcome: the review was skipped, the file exceeding the maximum size.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewSkippedMaxFileSizeExceeded extends FileReviewEvent {

  private FileReviewSkippedMaxFileSizeExceeded(FileId fileId) {
    super(fileId);
  }

  public static FileReviewSkippedMaxFileSizeExceeded now(FileId fileId) {
    return new FileReviewSkippedMaxFileSizeExceeded(fileId);
  }
}
