/*
 * Builds the top-level response for a public link listing from a PublicParentContent. Each of its
 * path, folder and file lists is mapped element by element through the matching response record's
 * from method, keeping the original order.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.response;

import com.dravanix.dataroom.domain.access.publiclink.application.PublicParentContent;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(name = "PublicParentContentResponse", description = "The id and name of a publicly shared SecuRoom or folder, and the folders and files directly inside it. dataroomId is the SecuRoom containing it, equal to id when the parent is the SecuRoom itself")
public record PublicParentContentResponse(String id, String dataroomId, String name, List<PublicPathEntryResponse> path, List<PublicFolderResponse> folders, List<PublicFileResponse> files) {
    public static PublicParentContentResponse from(PublicParentContent content) {
        // Both ids go out as strings while the nested entries carry UUIDs. Stream.toList gives
        // unmodifiable lists, and an empty input list yields an empty list rather than null.
        return new PublicParentContentResponse(
            content.id().toString(),
            content.dataroomId().toString(),
            content.name().getName(),
            content.path().stream().map(PublicPathEntryResponse::from).toList(),
            content.folders().stream().map(PublicFolderResponse::from).toList(),
            content.files().stream().map(PublicFileResponse::from).toList()
        );
    }
}
