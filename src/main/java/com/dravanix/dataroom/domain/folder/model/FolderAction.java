/*
 * Pairs a folder action name with the ParentId that the action targets, which getTarget exposes to
 * the Action interface.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderAction implements Action {

    @NonNull
    FolderActionName name;

    @NonNull
    ParentId parentId;

    @Override
    public ParentId getTarget() {
        return parentId;
    }

    /**
     * The target is the folder seen as a parent, its containing dataroom plus its own id, not the
     * parent the folder sits in.
     */
    public static FolderAction of(FolderActionName name, Folder folder) {
        return new FolderAction(name, folder.asParentId());
    }

    public static FolderAction ofParent(FolderActionName name, ParentId parentId) {
        return new FolderAction(name, parentId);
    }
}
