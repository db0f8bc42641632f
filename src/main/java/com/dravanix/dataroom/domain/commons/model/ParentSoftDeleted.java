/*
 * A soft deletion of a parent, which also exposes the parent as a ParentDTO.
 */
package com.dravanix.dataroom.domain.commons.model;

public interface ParentSoftDeleted extends ItemSoftDeleted {
    ParentDTO getParentDto();
}
