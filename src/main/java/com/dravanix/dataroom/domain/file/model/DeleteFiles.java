/*
 * Deletes files one at a time. Each file builds its own deletion event and is told whether it is
 * the latest version. Files.trigger then applies that event. Results come back in input order, one
 * per input.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@RequiredArgsConstructor
public class DeleteFiles {

    private final Files files;
    private final FileVersionInformationService fileVersionInformationService;

    public List<File> delete(final List<File> filesToDelete) {
        // A null deletedBy means the deletion is attributed to no user.
        return delete(filesToDelete, null);
    }

    public List<File> delete(final List<File> filesToDelete, final SecutransferUserId deletedBy) {
        return filesToDelete.stream()
                .map(file -> file.delete(deletedBy, fileVersionInformationService.isLatestFileVersion(file)))
                .map(deleted -> {
                    // The log reads the event's file information, not the triggered result.
                    final File treatedDeletedFile = files.trigger(deleted);
                    log.info("Deleted file with id {} in parent {} from sharer with id {}",
                            deleted.getFileId(),
                            deleted.getFileInformation().getParentId(),
                            deleted.getFileInformation().getSharer().getId());
                    return treatedDeletedFile;
                })
                .toList();
    }

}
