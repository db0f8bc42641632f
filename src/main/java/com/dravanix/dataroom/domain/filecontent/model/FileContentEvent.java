/*
 * Common contract for file-content events: implementers expose raw slot and file UUIDs, and the
 * default methods wrap them in typed ids.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

public interface FileContentEvent extends DomainEvent {

	default FileContentStorageSlotId atStorageSlotId() {
		return FileContentStorageSlotId.from(getAtStorageSlotId());
	}

	UUID getAtStorageSlotId();

	default FileId forFileId() {
		return FileId.from(getFileIdUsedForName());
	}

	UUID getFileIdUsedForName();

	/**
	 * Events are grouped by storage slot rather than by file.
	 */
	@Override
	default UUID getAggregateId() {
		return getAtStorageSlotId();
	}
}
