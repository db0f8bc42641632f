/*
 * Maps a Folder to the id and name pair shown as one breadcrumb step when a client browses below a
 * public link's target; no other folder data is exposed.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.response;

import com.dravanix.dataroom.domain.folder.model.Folder;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(name = "PublicPathEntryResponse", description = "A folder in the breadcrumb between a public link's target and the folder currently being listed")
public record PublicPathEntryResponse(UUID id, String name) {
    public static PublicPathEntryResponse from(Folder folder) {
        return new PublicPathEntryResponse(folder.getId().getId(), folder.getName().getName());
    }
}
