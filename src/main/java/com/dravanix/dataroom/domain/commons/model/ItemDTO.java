/*
 * Common read view of a dataroom item: its dataroom, its UUID, and its original path expressed
 * both by names and by UUIDs.
 */
package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;

import java.util.UUID;

public interface ItemDTO {

    DataroomId dataroomId();

    DataroomContentPath originalPath();

    DataroomContentPath originalUuidPath();

    UUID uuid();
}
