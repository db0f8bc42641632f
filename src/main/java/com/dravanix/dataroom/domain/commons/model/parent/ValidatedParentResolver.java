/*
 * Resolves an id to a Parent, trying folders first and then datarooms. Failures come back as
 * ArgumentRelatedValidationErrors on the left of an Either instead of being thrown. The String
 * overload parses the id and delegates to the UUID overload. getAvailableParentEither builds on
 * that lookup and also rejects unavailable parents. The dataroom-only and folder-only variants
 * each search one repository.
 */
package com.dravanix.dataroom.domain.commons.model.parent;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class ValidatedParentResolver {

    private final Datarooms datarooms;
    private final Folders folders;

    /**
     * A malformed string becomes a UUID/INVALID error. A null string is not caught, because
     * UUID.fromString throws a NullPointerException for it.
     */
    public Either<ArgumentRelatedValidationErrors, Parent> getParentEither(String parentId) {
        try {
            // The try block wraps the delegated lookups too, so an IllegalArgumentException raised
            // there is also reported as UUID/INVALID.
            return getParentEither(UUID.fromString(parentId));
        } catch (IllegalArgumentException exception) {
            return Result.fail(
                ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.UUID,
                    ValidationErrorCode.INVALID
                )
            );
        }
    }

    public Either<ArgumentRelatedValidationErrors, Parent> getParentEither(UUID parentId) {
        // The same UUID is tried as a folder id and then as a dataroom id. If both exist, the
        // folder wins.
        var folderId = FolderId.from(parentId);
        var maybeParentFolder = folders.findBy(folderId);
        if (maybeParentFolder.isPresent()) {
            return Result.success(maybeParentFolder.get());
        }

        var dataroomId = DataroomId.from(parentId);
        var maybeParentDataroom = datarooms.findBy(dataroomId);
        if (maybeParentDataroom.isPresent()) {
            return Result.success(maybeParentDataroom.get());
        }

        // Neither repository found the id, so the error is ID/DOES_NOT_EXIST, unlike the
        // UUID/INVALID error used for unparsable strings.
        return Result.fail(
            ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.ID,
                ValidationErrorCode.DOES_NOT_EXIST
            )
        );
    }

    public Either<ArgumentRelatedValidationErrors, Parent> getParentDataroomEither(UUID dataroomUUID) {
        // Unlike getParentEither, this never consults folders, so a folder UUID yields
        // DOES_NOT_EXIST.
        var dataroomId = DataroomId.from(dataroomUUID);
        var maybeParentDataroom = datarooms.findBy(dataroomId);
        if (maybeParentDataroom.isPresent()) {
            return Result.success(maybeParentDataroom.get());
        }

        return Result.fail(
            ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.ID,
                ValidationErrorCode.DOES_NOT_EXIST
            )
        );
    }

    public Either<ArgumentRelatedValidationErrors, Parent> getFolderParentEither(UUID folderUUID) {
        // Unlike getParentEither, this never consults datarooms, so a dataroom UUID yields
        // DOES_NOT_EXIST.
        var folderId = FolderId.from(folderUUID);
        var maybeParentFolder = folders.findBy(folderId);
        if (maybeParentFolder.isPresent()) {
            return Result.success(maybeParentFolder.get());
        }

        return Result.fail(
            ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.ID,
                ValidationErrorCode.DOES_NOT_EXIST
            )
        );
    }

    /**
     * An existing but unavailable parent gets the same ID/DOES_NOT_EXIST error as a missing one,
     * so callers cannot tell the two cases apart.
     */
    public Either<ArgumentRelatedValidationErrors, Parent> getAvailableParentEither(
        UUID parentId
    ) {
        var resolvedParentEither = getParentEither(parentId);

        // The lookup error is passed through unchanged. This check must come first, because get()
        // on a Left throws.
        if (resolvedParentEither.isLeft()) {
            return resolvedParentEither;
        }

        if (!resolvedParentEither.get().isAvailable()) {
            return Result.fail(
                ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.ID,
                    ValidationErrorCode.DOES_NOT_EXIST
                )
            );
        }

        return resolvedParentEither;
    }
}
