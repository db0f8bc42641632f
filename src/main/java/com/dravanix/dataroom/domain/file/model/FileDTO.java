/*
 * Flattens a file's information, together with its original path and uuid path, into an item view.
 * The dataroom, name and parent are all derived from the file information.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ItemDTO;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.UUID;

public record FileDTO(UUID fileId, FileInformation fileInformation, DataroomContentPath originalPath, DataroomContentPath originalUuidPath) implements ItemDTO {

	@Override
	public DataroomId dataroomId() {
		return fileInformation.getParentId().getInDataroomId();
	}

	@Override
	public UUID uuid() {
		// Returns the fileId component, not the id held inside fileInformation.
		return fileId;
	}

	public FileSystemCompatibleName name() {
		return fileInformation.getName();
	}

	public ParentId parentId() {
		return fileInformation.getParentId();
	}

}
