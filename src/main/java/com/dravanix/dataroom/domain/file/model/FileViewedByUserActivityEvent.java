/*
 * Records one view of a file by a user as an immutable event, built like the upload event but
 * starting from a whole File whose file information supplies the file fields. The static factory
 * now stamps the current time, takes the id, full name and email from the user, and reads the
 * dataroom id through the file's parent id; eventId is random for each instance. The private
 * constructor leaves now as the way in from outside.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileViewedByUserActivityEvent implements UserFileActivityEvent{

    /**
     * Initialized here, so it is not a constructor argument; equals includes it, so each event is
     * distinct even for the same file and user.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull FileVersionSetId fileVersionSetId;
    @NonNull FileId fileId;
    @NonNull FileVersion fileVersion;
    @NonNull FileSystemCompatibleName filename;
    FilePath filePath;
    FileSystemCompatibleName dataroomName;
    @NonNull SecutransferUserId userId;
    @NonNull SecutransferUserFullName fullName;
    @NonNull SecutransferUserEmail email;
    @NonNull DataroomId dataroomId;

    public static FileViewedByUserActivityEvent now (File file, FilePath filePath, FileSystemCompatibleName dataroomName, SecutransferUser user) {
        // Read once so the version set id, id, version, name and parent all come from the same
        // file information object.
        var fileInformation=file.getFileInformation();
        // Arguments must follow field order without eventId; swapping same-typed ones such as
        // filename and dataroomName would still compile.
        return new FileViewedByUserActivityEvent(
                UniformPreciseTime.now(),
                fileInformation.getFileVersionInformation().fileVersionSetId(),
                fileInformation.getId(),
                fileInformation.getFileVersionInformation().fileVersion(),
                fileInformation.getName(),
                filePath,
                dataroomName,
                user.getId(),
                user.getFullName(),
                user.getEmail(),
                fileInformation.getParentId().getInDataroomId());
    }
}

//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:
