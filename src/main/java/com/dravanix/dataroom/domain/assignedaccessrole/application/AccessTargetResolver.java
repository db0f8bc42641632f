/*
 * Maps a target id to the parent whose access rules apply, whether the id names a folder, a
 * dataroom or a file. The id is tried first as a parent through the validated resolver, and only
 * then looked up as a file. For a file, the resolver is asked again about the file's own parent.
 * Both lookups are read-only, and the class holds no state of its own.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AccessTargetResolver {

    private final ValidatedParentResolver parentResolver;
    private final Files files;

    /**
     * Resolves the Parent that governs access for the given target id.
     * <p>
     * If the target is itself a Folder or Dataroom, it is its own governing parent. If it is a File, the
     * governing parent is the Folder or Dataroom containing that File.
     * If the id matches neither a resolvable parent nor a File, ValidatedParentResolver's own (left) error
     * is returned.
     */
    public Either<ArgumentRelatedValidationErrors, Parent> resolve(UUID targetId) {
        Either<ArgumentRelatedValidationErrors, Parent> parentResolution = parentResolver.getParentEither(targetId);
        // An id that resolves as a parent returns here, so the file repository is never queried
        // for it.
        if (parentResolution.isRight()) {
            return parentResolution;
        }
        // When no file matches either, the original left error from the parent lookup is returned
        // unchanged, so callers see the resolver's error rather than a file-specific one.
        return files.findById(FileId.from(targetId))
                .<Either<ArgumentRelatedValidationErrors, Parent>>map(this::parentGoverningAccessTo)
                .orElse(parentResolution);
    }

    /**
     * Looks only one level up: a file inside a folder resolves to that folder, not to the dataroom
     * above it. Left errors from the folder or dataroom lookup pass straight through.
     */
    private Either<ArgumentRelatedValidationErrors, Parent> parentGoverningAccessTo(File file) {
        var parentId = file.getParentId();
        if (parentId.isFolder()) {
            return parentResolver.getFolderParentEither(parentId.getFolder().getId());
        }
        if (parentId.isDataroom()) {
            return parentResolver.getParentDataroomEither(parentId.getDataroom().getId());
        }
        // The file's parent is neither a folder nor a dataroom.
        return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID,
                ValidationErrorCode.DOES_NOT_EXIST));
    }
}
