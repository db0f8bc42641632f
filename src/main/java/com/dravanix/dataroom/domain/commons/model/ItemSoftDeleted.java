/*
 * Describes a soft deletion: the deleted item, what triggered it, when it happened, and its
 * DeletionId.
 */
package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface ItemSoftDeleted {
    ItemDTO getDeletedItem();

    DeletionTrigger getTrigger();

    UniformPreciseTime getWhen();

    DeletionId getDeletionId();
}
