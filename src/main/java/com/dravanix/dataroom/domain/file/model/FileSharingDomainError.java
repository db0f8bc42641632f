/*
 * Sharing error that carries only a reason code, with no argument details; from is the sole
 * factory, and the NonNull check rejects a null reason.
 */
package com.dravanix.dataroom.domain.file.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSharingDomainError implements FileSharingError {
  @NonNull
  FileSharingErrorCode reason;
  public static FileSharingDomainError from (FileSharingErrorCode reason) {
    return new FileSharingDomainError(reason);
  }

}
