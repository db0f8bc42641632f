package com.dravanix.dataroom.domain.dataroomcontentview;

/** Kind of a dataroom content item. */
public enum DataroomContentType {
  FILE,
  FOLDER
}
