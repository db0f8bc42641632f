/*
 * Event recording that a file's review was skipped because no review providers are on; created only through now.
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
public class FileReviewSkippedProvidersOff implements FileEvent {
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  UUID fileId;

  public static FileReviewSkippedProvidersOff now(FileId fileId) {
    return new FileReviewSkippedProvidersOff(UniformPreciseTime.now(), fileId.getId());
  }
}
