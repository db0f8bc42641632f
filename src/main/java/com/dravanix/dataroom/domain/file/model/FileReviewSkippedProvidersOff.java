/*
 * Review outcome: the review was skipped, the review providers being off.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewSkippedProvidersOff extends FileReviewEvent {

  private FileReviewSkippedProvidersOff(FileId fileId) {
    super(fileId);
  }

  public static FileReviewSkippedProvidersOff now(FileId fileId) {
    return new FileReviewSkippedProvidersOff(fileId);
  }
}
