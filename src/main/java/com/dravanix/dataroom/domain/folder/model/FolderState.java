/*
 * Whether a folder is available or deleted; used to filter folder queries.
 */
package com.dravanix.dataroom.domain.folder.model;

public enum FolderState {

    AVAILABLE,
    DELETED
}
