/*
 * Common contract for folder events: each exposes its folder and dataroom ids, and the folder id
 * also serves as the aggregate id.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

public interface FolderEvent extends DomainEvent {

    default FolderId folderId() {
        return FolderId.from(getFolderId());
    }

    UUID getFolderId();
    UUID getDataroomId();

    default UUID getAggregateId() {
        return getFolderId();
    }

}
