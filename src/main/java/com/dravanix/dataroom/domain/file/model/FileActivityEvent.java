/*
 * Read contract shared by file activity events: version set, file, version, file name, path,
 * dataroom name and dataroom id. The aggregate id defaults to the file id, so events for one file
 * share an aggregate even when they refer to different versions.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.UUID;

public interface FileActivityEvent extends DomainEvent {
    FileVersionSetId getFileVersionSetId();

    FileId getFileId();

    FileVersion getFileVersion();

    FileSystemCompatibleName getFilename();

    FilePath getFilePath();

    FileSystemCompatibleName getDataroomName();

    default UUID getAggregateId() {
        return getFileId().getId();
    }

    DataroomId getDataroomId();
}
