/*
 * Common type for sharing failures, each exposing a reason code.
 */
package com.dravanix.dataroom.domain.file.model;

public interface FileSharingError {
  FileSharingErrorCode getReason();

}
