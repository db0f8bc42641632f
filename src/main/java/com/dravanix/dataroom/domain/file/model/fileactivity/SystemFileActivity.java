/*
 * Adds no members to FileActivity; it only marks a further kind of file activity.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

public interface SystemFileActivity extends FileActivity {
}
