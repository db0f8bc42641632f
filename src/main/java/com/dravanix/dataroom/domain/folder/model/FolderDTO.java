/*
 * Read-side snapshot of a folder holding its name, its dataroom and the paths it was first stored
 * under. It can stand wherever a parent is expected, with the folder id as its uuid.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.UUID;

public record FolderDTO(
    UUID folderId,
    FileSystemCompatibleName name,
    DataroomId dataroomId,
    DataroomContentPath originalPath,
    DataroomContentPath originalUuidPath
) implements ParentDTO {

    @Override
    public UUID uuid() {
        return folderId;
    }

}
