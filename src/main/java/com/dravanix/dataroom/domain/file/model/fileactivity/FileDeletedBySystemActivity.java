/*
 * Immutable activity, implementing SystemFileActivity, that records a file deletion. It is created
 * only through the static from factory, whose parameters follow the field order below, with
 * happenedAt seventh.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "from")
public class FileDeletedBySystemActivity implements SystemFileActivity {
    @NonNull FileVersionSetId fileVersionSetId;
    @NonNull FileId fileId;
    @NonNull FileVersion fileVersion;
    @NonNull FileSystemCompatibleName fileName;
    FilePath filePath;
    FileSystemCompatibleName dataroomName;
    @NonNull UniformPreciseTime happenedAt;
    DataroomId dataroomId;
}
