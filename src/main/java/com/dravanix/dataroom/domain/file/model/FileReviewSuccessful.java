/*
 * Immutable event recording that a file passed review, created only through now, which stamps the
 * current time and stores the FileId's raw UUID.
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
public class FileReviewSuccessful implements FileEvent {
  /**
   * Excluded from the constructor because it is initialized here, so each event gets a new random
   * id.
   */
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  UUID fileId;

  public static FileReviewSuccessful now(FileId fileId) {
    return new FileReviewSuccessful(
        UniformPreciseTime.now(),
        fileId.getId()
    );
  }

}
