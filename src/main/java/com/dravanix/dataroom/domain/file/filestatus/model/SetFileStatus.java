/*
 * Applies a requested status to a file's version set and returns the resulting change event, or an
 * error when nothing would change. It reads the current status, treating a missing entry as NONE.
 * It then deletes, updates or creates through FileStatuses, depending on the old and new values.
 * The event is only returned here, not stored or published.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class SetFileStatus {

    private final FileStatuses fileStatuses;

    public Either<FileStatusError, FileStatusSet> set(File file, UserActor userActor, @NonNull FileStatus status) {
        FileVersionSetId id = file.getFileInformation().getFileVersionInformation().fileVersionSetId();
        FileStatusInformation information = fileStatuses.findBy(id)
                .orElse(new FileStatusInformation(id, FileStatus.NONE));
        // A request for the same status, including NONE to NONE, fails with NOT_CHANGED and writes
        // nothing.
        if (information.status().equals(status)) {
            return Result.fail(FileStatusErrorCode.NOT_CHANGED);
        }
        FileStatusSet fileStatusSet;
        // NONE is never stored. For example, DONE to NONE deletes the row, and the event records
        // DONE as the previous status.
        if (FileStatus.NONE.equals(status)) {
            fileStatuses.delete(id);
            fileStatusSet = FileStatusSet.now(file.id(), information.status(), status, userActor);
        } else if (information.status() != FileStatus.NONE){
            fileStatuses.update(new FileStatusInformation(id, status));
            fileStatusSet = FileStatusSet.now(file.id(), information.status(), status, userActor);
        } else {
            fileStatuses.create(new FileStatusInformation(id, status));
            fileStatusSet = FileStatusSet.now(file.id(), FileStatus.NONE, status, userActor);
        }
        return Result.success(fileStatusSet);
    }

}
