/*
 * Kind of an item in a dataroom's content listing: a folder or a file.
 */
package com.dravanix.dataroom.domain.dataroomcontentview;

public enum DataroomContentType {
    FOLDER,
    FILE
}
