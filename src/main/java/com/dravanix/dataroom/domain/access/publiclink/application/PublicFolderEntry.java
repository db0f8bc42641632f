package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.folder.model.Folder;

/**
 * A subfolder inside a shared public folder, as listed on the public view.
 */
public record PublicFolderEntry(Folder folder, int directChildCount) {
}
