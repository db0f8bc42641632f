/*
 * Treats a restore as finished when none of files, folders or datarooms still reports an item
 * carrying the given deletion id; the checks short-circuit in that order, so files are queried
 * first.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folders;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class IsRestoreFinished {

    private final Datarooms datarooms;
    private final Folders folders;
    private final Files files;

    public boolean isRestoreFinished(DeletionId deletionId) {
        return (!files.existsWithDeletionId(deletionId)
                && !folders.existsWithDeletionId(deletionId)
                && !datarooms.existsWithDeletionId(deletionId));
    }

}
