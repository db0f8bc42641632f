/*
 * Turns a soft-deleted item's DTO into the DeletedEntity kept in a trash-bin entry by checking the
 * DTO's runtime type and calling one typed factory for each kind: file, folder or dataroom. Each
 * branch copies the id, the name and both original paths. Only the public ItemDTO overload can be
 * called from outside.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.domain.commons.model.ItemDTO;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDTO;
import com.dravanix.dataroom.domain.file.model.FileDTO;
import com.dravanix.dataroom.domain.folder.model.FolderDTO;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;

/**
 * Helper for mapping {@link ItemDTO}s to {@link DeletedEntity}s as it takes values like name and paths from a DTO.
 */
public class DTOToDeletedEntityMapper {


    private static DeletedEntity mapToDeletedEntity(FileDTO fileDTO) {
        return DeletedEntity.file(fileDTO.fileId(), fileDTO.name(), fileDTO.originalPath(), fileDTO.originalUuidPath());
    }

    private static DeletedEntity mapToDeletedEntity(FolderDTO folderDTO) {
        return DeletedEntity.folder(folderDTO.folderId(), folderDTO.name(), folderDTO.originalPath(), folderDTO.originalUuidPath());
    }

    /**
     * The dataroom id is unwrapped to its raw value with getId(), whereas file and folder DTOs
     * hand over their ids directly.
     */
    private static DeletedEntity mapToDeletedEntity(DataroomDTO dataroomDTO) {
        return DeletedEntity.dataroom(dataroomDTO.dataroomId().getId(), dataroomDTO.name(), dataroomDTO.originalPath(),
                dataroomDTO.originalUuidPath());
    }

    public static DeletedEntity mapToDeletedEntity(ItemDTO itemDTO) {
        if (itemDTO instanceof FileDTO fileDTO) {
            return mapToDeletedEntity(fileDTO);
        } else if (itemDTO instanceof FolderDTO folderDTO) {
            return mapToDeletedEntity(folderDTO);
        } else if (itemDTO instanceof DataroomDTO dataroomDTO) {
            return mapToDeletedEntity(dataroomDTO);
        } else {
            // Any other ItemDTO subtype is rejected here. A null item also lands in this branch,
            // because instanceof is false for null, and then getClass() throws a
            // NullPointerException.
            throw new IllegalArgumentException("Unknown ContentDTO-Typ: " + itemDTO.getClass());
        }
    }
}
