/*
 * Common read-only view of an item held in a dataroom: its dataroom, name, parent and ContentId,
 * so callers can handle any such item the same way.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

public interface DataroomContent {

    DataroomId getContainingDataroomId();

    FileSystemCompatibleName getName();

    ParentId getParentId();

    ContentId getContentId();

}
