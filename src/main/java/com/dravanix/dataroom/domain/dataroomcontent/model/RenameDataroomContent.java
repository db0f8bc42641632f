/*
 * Picks a name that does not collide within a parent: if the requested name is free it is returned
 * unchanged, otherwise the lowest unused base_N form is produced, e.g. report_3.pdf. Collision
 * checks and existing suffixes both come from DetectDataroomContentCollision, and failures come
 * back as the left side of an Either rather than as exceptions.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import static com.dravanix.domain.commons.model.Result.fail;
import static io.vavr.control.Either.right;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RenameDataroomContent {

    /**
     * Upper bound on suffixes tried; when 1 through 1000 are all taken, the search fails with NAME
     * ALREADY_EXISTS instead of growing further.
     */
    static final int MAX_FIND_UNIQUE_CONTENT_NAME_ITERATIONS = 1000;
    private final DetectDataroomContentCollision detectDataroomContentCollision;

    /**
     * check if file or folder with candidate name already exists,
     * if exists -> generate possible names until finds freename
     */
    public Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> findNewNameIfContentAlreadyExists(
            ParentId parentId,
            FileSystemCompatibleName contentName) {
        if (!detectDataroomContentCollision.checkIfContentWithNameAlreadyExists(parentId, contentName)) {
            return right(contentName);
        }
        return findUniqueFileName(contentName, parentId);
    }

    /**
     * check if file or folder with candidate name already exists,
     * if exists -> generate possible names until finds freename
     */
    public Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> findNewNameIfContentAlreadyExists(
            Either<FileId, FolderId> exceptForId,
            ParentId parentId,
            FileSystemCompatibleName contentName) {
        // Same as the overload above, except that the item identified by exceptForId does not
        // count as a collision, so keeping its own name succeeds.
        if (!detectDataroomContentCollision.checkIfContentWithNameAlreadyExists(parentId, contentName, exceptForId)) {
            return right(contentName);
        }
        return findUniqueFileName(contentName, parentId);
    }

    private Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> findUniqueFileName(
            FileSystemCompatibleName initialName, ParentId parentId) {
        // Suffixes are read once and then searched in memory, so each candidate costs no query;
        // e.g. existing {1, 2, 4} for report.pdf makes the loop stop at 3.
        Set<Integer> existingSuffixes = detectDataroomContentCollision.findExistingNameSuffixes(
                parentId,
                FilenameUtils.getBaseName(initialName.getName()),
                FilenameUtils.getExtension(initialName.getName()));

        for (int i = 1; i <= MAX_FIND_UNIQUE_CONTENT_NAME_ITERATIONS; i++) {
            if (!existingSuffixes.contains(i)) {
                return formatFilenameWithIncrement(initialName, i);
            }
        }
        return fail(ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.NAME, ValidationErrorCode.ALREADY_EXISTS));
    }

    private Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> formatFilenameWithIncrement(
            FileSystemCompatibleName fileName, int increment) {
        String baseName = FilenameUtils.getBaseName(fileName.getName());
        String ext = FilenameUtils.getExtension(fileName.getName());
        // Builds base_N and re-appends the extension only when one exists, so notes becomes
        // notes_1, while archive.tar.gz becomes archive.tar_1.gz because FilenameUtils splits at
        // the last dot.
        String formatted = "%s_%d".formatted(baseName, increment);
        if (!ext.isEmpty()) {
            formatted = "%s%c%s".formatted(formatted, '.', ext);
        }
        // The result of FileSystemCompatibleName.from is returned directly, so any validation
        // failure it reports on the generated name reaches the caller as a left value.
        return FileSystemCompatibleName.from(formatted);
    }

}
