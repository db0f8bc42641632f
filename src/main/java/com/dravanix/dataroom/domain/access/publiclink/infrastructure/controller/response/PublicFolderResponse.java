/*
 * Builds the JSON view of one subfolder in a public listing from a PublicFolderEntry, which pairs
 * the Folder with a child count computed outside this record.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.response;

import com.dravanix.dataroom.domain.access.publiclink.application.PublicFolderEntry;
import com.dravanix.dataroom.domain.folder.model.Folder;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(name = "PublicFolderResponse", description = "A folder directly inside a publicly shared SecuRoom or folder")
public record PublicFolderResponse(UUID id, String name, int itemCount, long createdAt) {
    public static PublicFolderResponse from(PublicFolderEntry entry) {
        Folder folder = entry.folder();
        // itemCount comes from the entry's direct child count rather than from the Folder, and
        // createdAt is sent as epoch milliseconds.
        return new PublicFolderResponse(
            folder.getId().getId(),
            folder.getName().getName(),
            entry.directChildCount(),
            folder.getCreatedAt().getTime().toEpochMilli()
        );
    }
}
