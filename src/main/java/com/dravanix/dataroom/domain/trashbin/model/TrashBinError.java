/*
 * Trash bin failure reasons, each with a code string. NOT_FOUND's code is
 * TRASH_BIN_ENTRY_NOT_FOUND; the other codes match their constant names.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TrashBinError {
  NOT_FOUND("TRASH_BIN_ENTRY_NOT_FOUND"),
  ORIGINAL_PATH_CHANGED("ORIGINAL_PATH_CHANGED"),
  DATAROOM_NOT_AVAILABLE("DATAROOM_NOT_AVAILABLE"),
  DELETION_NOT_YET_COMPLETED("DELETION_NOT_YET_COMPLETED"),
  RESTORE_ALREADY_IN_PROGRESS("RESTORE_ALREADY_IN_PROGRESS"),
  FORBIDDEN("FORBIDDEN");

  private final String error;
}
