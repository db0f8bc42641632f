/*
 * Carries a dataroom's id, name and two original content paths as a ParentDTO. uuid unwraps the
 * DataroomId so generic parent handling sees a plain UUID.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.UUID;

public record DataroomDTO(DataroomId dataroomId, FileSystemCompatibleName name, DataroomContentPath originalPath,
                          DataroomContentPath originalUuidPath)
        implements ParentDTO {

    /**
     * Matches the canonical constructor argument for argument and adds no checks, so null
     * components are accepted.
     */
    public static DataroomDTO from(
            DataroomId dataroomId,
            FileSystemCompatibleName dataroomName,
            DataroomContentPath originalPath,
            DataroomContentPath originalUuidPath) {
        return new DataroomDTO(dataroomId, dataroomName, originalPath, originalUuidPath);
    }

    @Override
    public UUID uuid() {
        return dataroomId.getId();
    }
}
