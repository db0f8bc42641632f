/*
 * Read-only view of a file event: when it happened, which file, version and version set it
 * concerns, the file's name and path, and the dataroom it belongs to. FileActivities.save accepts
 * any implementation of it.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface FileActivity {
    UniformPreciseTime getHappenedAt();
    FileVersionSetId getFileVersionSetId();
    FileId getFileId();
    FileVersion getFileVersion();
    FileSystemCompatibleName getFileName();
    DataroomContentPath getFilePath();
    FileSystemCompatibleName getDataroomName();
    DataroomId getDataroomId();
}
