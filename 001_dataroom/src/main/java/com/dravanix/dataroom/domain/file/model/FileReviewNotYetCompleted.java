package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/** Review outcome event of one file, created through now. */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileReviewNotYetCompleted implements FileEvent {
  @NonNull UUID eventId = UUID.randomUUID();
  @NonNull UniformPreciseTime when;
  @NonNull UUID fileId;

  public static FileReviewNotYetCompleted now(FileId fileId) {
    return new FileReviewNotYetCompleted(UniformPreciseTime.now(), fileId.getId());
  }
}
