/*
 * Event recording that a file's review was skipped because the file exceeds the size the providers review; created only through now.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileReviewSkippedMaxFileSizeExceeded implements FileEvent {
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  UUID fileId;

  public static FileReviewSkippedMaxFileSizeExceeded now(FileId fileId) {
    return new FileReviewSkippedMaxFileSizeExceeded(UniformPreciseTime.now(), fileId.getId());
  }
}
