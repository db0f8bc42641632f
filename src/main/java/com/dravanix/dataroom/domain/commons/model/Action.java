/*
 * A named action together with the target it acts on, given as a ParentId.
 */
package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

public interface Action {
    ActionName getName();

    ParentId getTarget();
}
