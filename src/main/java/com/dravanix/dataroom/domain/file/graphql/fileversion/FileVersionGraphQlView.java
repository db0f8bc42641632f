/*
 * Builds a flat GraphQL view of one file version by unwrapping the value objects inside the file's
 * FileInformation into plain ids, names and numbers.
 */
package com.dravanix.dataroom.domain.file.graphql.fileversion;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileVersionGraphQlView {
    UUID id;
    String name;
    Long size;
    UUID sharer;
    Long lastModified;
    Long accessibleSince;
    /**
     * Nested view built by FileVersionInformationGraphQlView.from from the same FileInformation.
     */
    FileVersionInformationGraphQlView fileVersionInformation;

    /**
     * Timestamps are converted to epoch milliseconds; accessibleSince is set only for an
     * AccessibleFile and stays null for any other File.
     */
    public static FileVersionGraphQlView from(File file) {
        return new FileVersionGraphQlView(file.getFileInformation().getId().getId(), file.getFileInformation().getName().getName(), file.getFileInformation().getSize().getSizeInByte(),
                file.getFileInformation().getSharer().getId(), file.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
                file instanceof AccessibleFile accessibleFile ? accessibleFile.getMadeAccessibleAt().getTime().toEpochMilli() : null,
                FileVersionInformationGraphQlView.from(file.getFileInformation().getFileVersionInformation()));
    }
}
