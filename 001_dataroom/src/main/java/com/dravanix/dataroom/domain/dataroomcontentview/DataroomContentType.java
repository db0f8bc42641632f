package com.dravanix.dataroom.domain.dataroomcontentview;

/**
 * Kind of an item in a dataroom's content: a file or a folder.
 */
public enum DataroomContentType {
    FILE,
    FOLDER
}
