/*
 * Review outcome: the review is not yet completed.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewNotYetCompleted extends FileReviewEvent {

  private FileReviewNotYetCompleted(FileId fileId) {
    super(fileId);
  }

  public static FileReviewNotYetCompleted now(FileId fileId) {
    return new FileReviewNotYetCompleted(fileId);
  }
}
