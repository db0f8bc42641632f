/*
 * Deleter kinds; the constant name SYSTEM doubles as the system's display name.
 */
package com.dravanix.dataroom.domain.trashbin.model.deletedBy;

public enum TrashBinActorType {
  USER,
  SYSTEM
}
