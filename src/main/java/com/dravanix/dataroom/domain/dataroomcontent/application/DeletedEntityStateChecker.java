/*
 * Reports whether the deletion of a trash-bin entry has completed: files by whether the file is
 * deleted, and folders and datarooms by whether their deletion cascade is complete.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.IsDeletionFinished;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.FileId;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeletedEntityStateChecker {

    private final IsDeletionFinished isDeletionFinished;

    public boolean isEntityDeleted(DeletedEntity deletedEntity) {
        if (deletedEntity.isFile()) {
            FileId fileId = FileId.from(deletedEntity.deletedEntityId().id());
            return isDeletionFinished.isFileDeleted(fileId);
        } else if (deletedEntity.isFolder()) {
            FolderId folderId = FolderId.from(deletedEntity.deletedEntityId().id());
            return isDeletionFinished.isCascadeComplete(folderId);
        } else if (deletedEntity.isDataroom()) {
            DataroomId dataroomId = DataroomId.from(deletedEntity.deletedEntityId().id());
            return isDeletionFinished.isCascadeComplete(dataroomId);
        }
        // An entry that is neither file, folder nor dataroom is reported as not deleted.
        return false;
    }

}
