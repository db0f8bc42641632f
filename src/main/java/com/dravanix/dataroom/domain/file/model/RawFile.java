/*
 * Holds the metadata of one file as supplied before registration: identity, name, size, intended
 * sharing time, file-system modification time, optional upload strategy and upload source.
 * Instances are built only through the static factory, because the all-args constructor is
 * private. Lombok generates public getters and setters, plus equality over all seven fields.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@ToString
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class RawFile {

    FileId id;
    FileSystemCompatibleName name;
    FileSize size;
    UniformPreciseTime intendedSharingAt;
    UniformPreciseTime fileSystemLastModified;
    /**
     * Kept as an Optional, so readers of this field must handle the empty case.
     */
    Optional<UploadStrategy> uploadStrategy;
    UploadSource uploadSource;

    @SuppressWarnings("squid:S107")
    public static RawFile from(FileId id, FileSystemCompatibleName name, FileSize size, UniformPreciseTime intendedSharingAt, UniformPreciseTime fileSystemLastModified, Optional<UploadStrategy> uploadStrategy, UploadSource uploadSource) {
        return new RawFile(id, name, size, intendedSharingAt, fileSystemLastModified, uploadStrategy, uploadSource);
    }

}
