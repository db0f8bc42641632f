/*
 * Port for reading and recording file activity. Events enter through trigger, and the recorded
 * activities are read back by file id or by version set.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.file.model.FileActivityEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface FileActivities {

    /**
     * Unlike the version-set query, this lookup takes no Pageable and returns its whole result as
     * one list.
     */
    List<FileActivity> findActivitiesByFileId(FileId fileId);

    List<FileActivity> findActivitiesByFileVersionSetId(FileVersionSetId fileVersionSetId, Pageable pageable);

    void trigger(FileActivityEvent fileActivityEvent);
}
