/*
 * Read-only view of one recorded file activity. It gives the time, file identity, version, name
 * and path, and the dataroom it belongs to.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FilePath;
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

    /**
     * FileDeletedBySystemActivity allows null for this value, the dataroom name and the dataroom
     * id, so callers cannot rely on them being present.
     */
    FilePath getFilePath();

    FileSystemCompatibleName getDataroomName();

    DataroomId getDataroomId();

}
