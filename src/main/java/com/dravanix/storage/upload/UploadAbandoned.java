package com.dravanix.storage.upload;

import com.dravanix.storage.common.OwningContext;

import java.util.UUID;

/** An upload that was aborted or expired before completion. */
public record UploadAbandoned(UUID fileId, OwningContext owner, Reason reason) {
  public enum Reason { ABORTED, EXPIRED }
}
