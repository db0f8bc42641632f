/*
 * GraphQL-facing lifecycle states for dataroom items; conversion from a FileState is delegated to
 * the mapper, so null yields null.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.file.model.FileState;

public enum DataroomContentItemStateGraphQl {

    INTENDED_FOR_SHARING,
    UPLOADED,
    @Deprecated
    SHARED,
    ACCESSIBLE,
    DELETED;

    public static DataroomContentItemStateGraphQl from(FileState fileState){
        return DataroomContentItemStateMapper.mapFileState(fileState);
    }
}
