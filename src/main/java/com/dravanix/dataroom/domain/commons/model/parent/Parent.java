/*
 * Common view of something that items can be placed under: whether it is available, its ParentId
 * form, and its name.
 */
package com.dravanix.dataroom.domain.commons.model.parent;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

public interface Parent {
    boolean isAvailable();

    ParentId asParentId();

    FileSystemCompatibleName getName();
}
