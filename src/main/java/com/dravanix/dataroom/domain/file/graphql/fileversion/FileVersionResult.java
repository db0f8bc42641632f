/*
 * Holds the outcome for one file: either a list of version views or a validation error, built
 * through two factories that each set exactly one of them.
 */
package com.dravanix.dataroom.domain.file.graphql.fileversion;

import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;

import java.util.List;

public record FileVersionResult(List<FileVersionGraphQlView> fileVersions, DataroomContentValidationError error) {
    public static FileVersionResult ofError(DataroomContentValidationError error) {
        return new FileVersionResult(null, error);
    }

    public static FileVersionResult ofFileVersions(List<FileVersionGraphQlView> fileVersions) {
        return new FileVersionResult(fileVersions, null);
    }

    /**
     * True whenever an error is present; in that case fileVersions is null.
     */
    public boolean hasError() {
        return error != null;
    }
}
