/*
 * Lookup contract for file version aggregates: by one file id, by lists of file ids or version set
 * ids, and the version set ids under a parent excluding given file ids.
 */
package com.dravanix.dataroom.domain.file.model.filewithversions;

import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;
import java.util.Optional;

public interface FilesWithVersions {
    Optional<FileWithVersions> findById(FileId of);
    List<FileWithVersions> findByIdList(List<FileId> fileIds);
    List<FileWithVersions> findByFileVersionSetIdList(List<FileVersionSetId> fileVersionSetIds);
    List<FileVersionSetId> findFileVersionSetIdsByParentIdExceptFor(RawParentId parentId, List<FileId> exceptFor);
}
