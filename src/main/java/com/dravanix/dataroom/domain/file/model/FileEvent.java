/*
 * Common view of file events. The aggregate id is the file's raw UUID, and fileId wraps that same
 * UUID as a FileId.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;

import java.util.UUID;

/**Common view for all events related to a file aggregate*/
public interface FileEvent extends DomainEvent {
	
	/** @return id of the file that this event is related to*/
	default FileId fileId() {
		return FileId.from(getFileId());
	}
	
	/** @return id of the file that this event is related to*/
	UUID getFileId();
	

	default UUID getAggregateId() {
		return getFileId();
	}
	
}
