package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.List;
import java.util.UUID;

/**
 * Content of the subtree a public-link token grants access to. {@code id} identifies
 * {@code name} (the listed dataroom/folder) — when listing a navigated folder it is the
 * navigated folder, not the token target. {@code path} is the breadcrumb of folders leading to
 * the navigated folder.
 */
public record PublicParentContent(
        UUID id,
        UUID dataroomId,
        FileSystemCompatibleName name,
        List<Folder> path,
        List<PublicFolderEntry> folders,
        List<File> files
) {
}
