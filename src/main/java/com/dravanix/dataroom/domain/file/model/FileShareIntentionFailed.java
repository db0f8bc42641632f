/*
 * Immutable event recording that sharing a file failed, with the error code that caused it; now
 * stamps the current time, unwraps the FileId to its UUID and gets a fresh random event id.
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
public class FileShareIntentionFailed implements FileEvent {
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  FileSharingErrorCode error;
  @NonNull
  UUID fileId;

  public static FileShareIntentionFailed now(FileSharingErrorCode error, FileId fileId) {
    return new FileShareIntentionFailed(
        UniformPreciseTime.now(),
        error,
        fileId.getId()
    );
  }
}
