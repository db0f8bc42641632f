/*
 * Binds the lookup-based ParentId factory to the injected Datarooms and Folders, so callers need
 * to pass only the UUID.
 */
package com.dravanix.dataroom.domain.commons.model.parentid;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ValidatedParentIdResolver {
    private final Datarooms datarooms;
    private final Folders folders;

    /**
     * Rejects orphaned ids: a UUID that is neither a known dataroom nor a folder yields a
     * DOES_NOT_EXIST error.
     */
    public Either<ArgumentRelatedValidationErrors, ParentId> getParentIdEither(UUID parentId) {
        return getParentIdEither(parentId, false);
    }

    public Either<ArgumentRelatedValidationErrors, ParentId> getParentIdEither(UUID parentId, boolean allowOrphaned) {
        return ParentId.from(datarooms, folders, parentId, allowOrphaned);
    }
}
