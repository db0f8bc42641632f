/*
 * Review outcome: the review has started.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

public final class FileReviewStarted extends FileReviewEvent {

  private FileReviewStarted(FileId fileId) {
    super(fileId);
  }

  /**
   * The event id and timestamp are set by the superclass fields at construction, so each call
   * yields a distinct event.
   */
  public static FileReviewStarted now(FileId fileId) {
    return new FileReviewStarted(fileId);
  }
}
