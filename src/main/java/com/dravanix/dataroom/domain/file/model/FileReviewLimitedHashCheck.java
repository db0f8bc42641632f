/*
 * Review outcome: only a limited hash check was done.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewLimitedHashCheck extends FileReviewEvent {

  private FileReviewLimitedHashCheck(FileId fileId) {
    super(fileId);
  }

  public static FileReviewLimitedHashCheck now(FileId fileId) {
    return new FileReviewLimitedHashCheck(fileId);
  }
}
