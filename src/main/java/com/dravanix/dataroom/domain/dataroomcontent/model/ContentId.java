/*
 * Identifies a dataroom item by UUID without fixing whether it is a folder or a file. The same
 * UUID is reinterpreted as a FolderId or a FileId on demand. isFolderId and isFileId find out
 * which kind it is by querying the folder or file repository. The string factory returns an
 * Either, so bad input becomes a validation error instead of an exception.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class ContentId {

    @NonNull
    private final UUID id;

    public static ContentId from(UUID id) {
        return new ContentId(id);
    }

    public FolderId convertToFolderId() {
        return FolderId.from(id);
    }

    public FileId convertToFileId() {
        return FileId.from(id);
    }

    /**
     * A null input fails with ID/BLANK. Any text that UUID.fromString rejects is caught and fails
     * with ID/INVALID instead of propagating.
     */
    public static Either<ArgumentRelatedValidationErrors, ContentId> from(String id) {
        if (id == null) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID,
                    ValidationErrorCode.BLANK));
        }
        try {
            return Result.success(ContentId.from(UUID.fromString(id)));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID,
                    ValidationErrorCode.INVALID));
        }
    }

    /**
     * Each call performs a repository lookup. Because the same UUID is checked by both methods, a
     * caller can get false from both; the code does not stop both from returning true.
     */
    public boolean isFolderId(Folders folders) {
        return folders.findBy(FolderId.from(this.getId())).isPresent();
    }

    public boolean isFileId(Files files) {
        return files.findById(FileId.from(this.getId())).isPresent();
    }
}
