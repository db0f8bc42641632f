/*
 * Immutable value pairing a FilesActionName with the ParentId it applies to. It is built only
 * through of, and getTarget returns the parent.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FilesAction implements Action {
    @NonNull
    FilesActionName name;
    @NonNull
    ParentId parentId;

    public static FilesAction of(final FilesActionName name, final ParentId parentId) {
        return new FilesAction(name, parentId);
    }

    /**
     * The target is the parent location, not an individual file.
     */
    @Override
    public ParentId getTarget() {
        return this.parentId;
    }
}
