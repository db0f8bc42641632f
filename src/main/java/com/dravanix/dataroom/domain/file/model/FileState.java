/*
 * Names the lifecycle states a file can be in. It parses a state from text, lists every state but
 * DELETED for queries that should ignore deleted files, and derives a state from the concrete File
 * subtype.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import lombok.NonNull;

public enum FileState {

    INTENDED_FOR_SHARING,
    UPLOADED,
    @Deprecated SHARED,
    ACCESSIBLE,
    DELETED;

    public static FileState fromString(@NonNull String fileState) {
        // Matching ignores case. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return FileState.valueOf(fileState.toUpperCase(Locale.ENGLISH));
    }

    public static Set<FileState> allFileStatesExceptDeleted() {
        return EnumSet.complementOf(EnumSet.of(DELETED));
    }

    public static FileState mapToFileState(File file) {
        return switch (file) {
            case FileIntendedForSharing fileIntendedForSharing -> INTENDED_FOR_SHARING;
            case UploadedFile uploadedFile -> UPLOADED;
            case DeletedFile deletedFile -> DELETED;
            // Any File subtype not matched above, including ones added later, counts as
            // ACCESSIBLE.
            default -> ACCESSIBLE;
        };
    }

}
