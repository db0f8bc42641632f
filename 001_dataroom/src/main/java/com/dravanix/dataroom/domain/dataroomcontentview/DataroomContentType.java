/*
 * The kinds of item a dataroom holds.
 */
package com.dravanix.dataroom.domain.dataroomcontentview;

public enum DataroomContentType {
    FILE,
    FOLDER
}
