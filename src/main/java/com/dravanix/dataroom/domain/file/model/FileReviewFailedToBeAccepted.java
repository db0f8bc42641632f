/*
 * Review outcome: the review failed, but the file is accepted.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewFailedToBeAccepted extends FileReviewEvent {

  private FileReviewFailedToBeAccepted(FileId fileId) {
    super(fileId);
  }

  public static FileReviewFailedToBeAccepted now(FileId fileId) {
    return new FileReviewFailedToBeAccepted(fileId);
  }
}
