/*
 * Persistence port for file statuses, addressed by file version set id. The single-id lookup
 * returns an Optional, and SetFileStatus reads an absent entry as NONE.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface FileStatuses {

    List<FileStatusInformation> findBy(Set<FileVersionSetId> fileVersionSetIds);

    Optional<FileStatusInformation> findBy(FileVersionSetId fileVersionSetId);

    FileStatusInformation create(FileStatusInformation fileStatusInformation);

    FileStatusInformation update(FileStatusInformation fileStatusInformation);

    void delete(FileVersionSetId fileVersionSetId);

}
