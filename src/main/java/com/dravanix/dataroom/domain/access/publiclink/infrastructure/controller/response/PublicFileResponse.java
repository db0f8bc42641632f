/*
 * Turns a domain File into the flat JSON shape used when listing a public link's contents,
 * unwrapping each value object into a plain UUID, string or number.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.response;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileInformation;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(name = "PublicFileResponse", description = "A file directly inside a publicly shared SecuRoom or folder")
public record PublicFileResponse(UUID id, String name, long size, long lastModified) {
    public static PublicFileResponse from(File file) {
        FileInformation fileInformation = file.getFileInformation();
        // Size is sent in bytes and lastModified is the file system timestamp as epoch
        // milliseconds, so clients get raw numbers to format themselves.
        return new PublicFileResponse(
            fileInformation.getId().getId(),
            fileInformation.getName().getName(),
            fileInformation.getSize().getSizeInByte(),
            fileInformation.getFileSystemLastModified().getTime().toEpochMilli()
        );
    }
}
