/*
 * Decides whether the place a content item was recorded under still matches its recorded path. It
 * resolves the recorded direct parent uuid to a ParentId, then resolves that parent's current uuid
 * path and name path. The path segments then judge whether both match what was recorded.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class DataroomContentPathChecker {

    private final DataroomContentPathResolver dataroomContentPathResolver;
    private final ValidatedParentIdResolver parentIdResolver;

    public boolean originalPathExists(DataroomContentPathSegments dataroomContentPathSegments) {
        Optional<ParentId> parentId = getParentIdFrom(dataroomContentPathSegments);
        // A parent that cannot be resolved counts as a path that does not exist; the cause is only
        // logged.
        if (parentId.isEmpty()) {
            return false;
        }

        // Both paths are resolved from the parent's current state each time, so the answer
        // reflects where that parent is now and not where it was when recorded.
        return dataroomContentPathSegments.hasSameParentUuidAndNamePaths(
            dataroomContentPathResolver.resolveUuidPathFor(parentId.get()),
            dataroomContentPathResolver.resolvePathFor(parentId.get())
        );
    }

    private Optional<ParentId> getParentIdFrom(@NonNull DataroomContentPathSegments dataroomContentPathSegments) {
        UUID directParentUUid = dataroomContentPathSegments.getDirectParentUUid();
        Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(directParentUUid);
        // Resolution errors are logged at error level and become an empty Optional instead of
        // being passed to the caller.
        if (parentIdEither.isLeft()) {
            log.error("Could not resolve parent ID for original content with parent uuid: {}. Error details: {}", directParentUUid, parentIdEither.getLeft());
            return Optional.empty();
        }
        return Optional.of(parentIdEither.get());
    }
}
