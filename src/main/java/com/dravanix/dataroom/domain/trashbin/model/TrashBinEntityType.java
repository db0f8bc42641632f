/*
 * Kinds of entity a trash bin entry can stand for.
 */
package com.dravanix.dataroom.domain.trashbin.model;

public enum TrashBinEntityType {
  FOLDER,
  FILE,
  DATAROOM
}
