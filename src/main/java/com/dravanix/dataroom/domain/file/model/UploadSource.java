/*
 * Tells a plain upload apart from a preview-edit upload.
 */
package com.dravanix.dataroom.domain.file.model;

public enum UploadSource {
    UPLOAD, PREVIEW_EDIT
}
