/*
 * Soft-deletes the direct child folders of one parent, one page at a time. Each child is marked
 * deleted with the given trigger, and its original name path and id path are built by adding its
 * name and id to the parent's paths. The value returned by softDelete is passed to
 * Folders.trigger. The returned folders form the result, which is always a success.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SoftDeleteFoldersService {

    private final Folders folders;
    private final AvailableFolders availableFolders;

    public Either<FolderDomainError, List<Folder>> softDeleteFoldersInParent(
            ParentDTO parentDTO,
            DeletionTrigger nextTrigger,
            Pageable pageable) {
        return Result.success(
                softDelete(parentDTO,
                           availableFolders.findDirectChildrenByParentId(parentDTO.uuid(), pageable)
                                           .stream().toList(),
                           nextTrigger));
    }

    private List<Folder> softDelete(ParentDTO parentDTO,
                                    List<Folder> foldersToSoftDelete,
                                    DeletionTrigger trigger) {
        return foldersToSoftDelete.stream()
                                  .map(folder -> folder.softDelete(trigger,
                                                                   parentDTO.originalPath().createChildPath(folder.getName()),
                                                                   parentDTO.originalUuidPath().createChildPath(folder.getId().getId())))
                                  .map(folders::trigger)
                                  .toList();
    }
}
