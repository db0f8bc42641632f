/*
 * Immutable GraphQL view holding a file version set's UUID and the version number within that set,
 * built only through from.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion;

import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileVersionInformationGraphQlView {

    UUID fileVersionSetId;

    long fileVersion;

    /**
     * A null FileVersionInformation gives a null view; otherwise the set id and the version are
     * unwrapped to plain values.
     */
    public static FileVersionInformationGraphQlView from(final FileVersionInformation fileVersionInformation) {
        return fileVersionInformation != null ? new FileVersionInformationGraphQlView(
                fileVersionInformation.fileVersionSetId().getId(),
                fileVersionInformation.fileVersion().getVersion()) : null;
    }

}
