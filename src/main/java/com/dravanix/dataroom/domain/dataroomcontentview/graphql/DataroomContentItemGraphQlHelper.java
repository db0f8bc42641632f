/*
 * Works out the accessibleSince timestamp for a content item from either a domain File or a stored
 * DataroomContentItemEntity.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileState;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentItemGraphQlHelper {

    /**
     * Only AccessibleFile carries a made-accessible time, returned in epoch milliseconds; any
     * other File yields null.
     */
    public static Long getAccessibleSinceFrom(final File file) {
        if (file instanceof AccessibleFile accessibleFile) {
            return accessibleFile.getMadeAccessibleAt().getTime().toEpochMilli();
        }
        return null;
    }

    public static Long getAccessibleSinceFrom(final DataroomContentItemEntity entity) {
        // For files the value depends on state: SHARED uses sharedAt, ACCESSIBLE uses
        // madeAccessibleAt, and any other state gives null; folders always use madeAccessibleAt,
        // and any other type gives null.
        if (entity.getType() == DataroomContentType.FILE) {
            if (entity.getState() == FileState.SHARED) {
                return entity.getSharedAt();
            } else if (entity.getState() == FileState.ACCESSIBLE) {
                return entity.getMadeAccessibleAt();
            }
        } else if (entity.getType() == DataroomContentType.FOLDER) {
            return entity.getMadeAccessibleAt();
        }
        return null;
    }

}
