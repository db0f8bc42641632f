/*
 * Event recording that a file passed a review limited to its hash; created only through now.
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
public class FileReviewLimitedHashCheck implements FileEvent {
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  UUID fileId;

  public static FileReviewLimitedHashCheck now(FileId fileId) {
    return new FileReviewLimitedHashCheck(UniformPreciseTime.now(), fileId.getId());
  }
}
