/*
 * Keeps a UUID path and a name path for the same item in step; extend adds the child's id and name
 * to each, so both grow by one segment.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.UUID;

public record DataroomContentPathPair(DataroomContentPath uuidPath, DataroomContentPath namePath) {

    public DataroomContentPathPair extend(FileSystemCompatibleName name, UUID id) {
        return new DataroomContentPathPair(
            this.uuidPath.createChildPath(id),
            this.namePath.createChildPath(name)
        );
    }
}
