/*
 * Flattens a domain File into the GraphQL view of a file. The state comes from the mapper, and the
 * timestamps depend on the file's concrete subtype. Every timestamp is sent as epoch milliseconds,
 * and a timestamp that does not apply to the subtype is sent as 0.
 */
package com.dravanix.dataroom.domain.file.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.UploadedFile;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileGraphQlView {

    @NonNull
    String id;
    long intendedForSharingAt;
    long uploadedAt;
    long sharedAt;
    long madeAccessibleAt;
    @NonNull
    String name;
    long size;

    /**
     * This is a boxed Long so that a missing content size reaches GraphQL as null rather than 0.
     */
    Long contentSize;
    @NonNull
    String sharer;

    @NonNull
    DataroomContentItemStateGraphQl state;
    long fileSystemLastModified;
    UUID parentId;
    UUID dataroomId;

    /**
     * asUser only changes sharedAt. For an UploadedFile uploaded at millis T with asUser true,
     * uploadedAt=T, sharedAt=T and madeAccessibleAt=0; with asUser false, sharedAt is 0.
     */
    public static FileGraphQlView from(File file, boolean asUser) {
        DataroomContentItemStateGraphQl state = DataroomContentItemStateMapper.mapFile(file);
        // Only UploadedFile carries a real upload time; the other two subtypes get Instant.EPOCH,
        // which becomes 0 millis. A file matching none of the three cases makes vavr's Match throw
        // MatchError.
        UniformPreciseTime uploadedAt = Match(file).of(
                Case($(instanceOf(FileIntendedForSharing.class)), UniformPreciseTime.from(Instant.EPOCH)),
                Case($(instanceOf(UploadedFile.class)), UploadedFile::getUploadedAt),
                Case($(instanceOf(AccessibleFile.class)), UniformPreciseTime.from(Instant.EPOCH)));
        // When asUser is false, sharedAt is always 0 whatever the subtype.
        UniformPreciseTime sharedAt = asUser
                ? Match(file).of(
                        Case($(instanceOf(FileIntendedForSharing.class)), UniformPreciseTime.from(Instant.EPOCH)),
                        Case($(instanceOf(UploadedFile.class)), UploadedFile::getUploadedAt),
                        Case($(instanceOf(AccessibleFile.class)), AccessibleFile::getMadeAccessibleAt))
                : Match(file).of(
                        Case($(instanceOf(FileIntendedForSharing.class)), UniformPreciseTime.from(Instant.EPOCH)),
                        Case($(instanceOf(UploadedFile.class)), UniformPreciseTime.from(Instant.EPOCH)),
                        Case($(instanceOf(AccessibleFile.class)), UniformPreciseTime.from(Instant.EPOCH)));
        // Only AccessibleFile has a real made-accessible time.
        UniformPreciseTime madeAccessibleAt = Match(file).of(
                Case($(instanceOf(FileIntendedForSharing.class)), UniformPreciseTime.from(Instant.EPOCH)),
                Case($(instanceOf(UploadedFile.class)), UniformPreciseTime.from(Instant.EPOCH)),
                Case($(instanceOf(AccessibleFile.class)), AccessibleFile::getMadeAccessibleAt));
        // parentId and dataroomId are both unwrapped from the file's parent id, so getParentId
        // must not be null.
        return new FileGraphQlView(
                file.id().getId().toString(),
                file.getFileInformation().getIntendedSharingAt().getTime().toEpochMilli(),
                uploadedAt.getTime().toEpochMilli(),
                sharedAt.getTime().toEpochMilli(),
                madeAccessibleAt.getTime().toEpochMilli(),
                file.getFileInformation().getName().getName(),
                file.getFileInformation().getSize().getSizeInByte(),
                file.getFileInformation().getContentSize() == null
                        ? null
                        : Long.valueOf(file.getFileInformation().getContentSize().getSizeInByte()),
                file.getFileInformation().getSharer().getId().toString(),
                state,
                file.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
                file.getFileInformation().getParentId().getRawParentId().getId(),
                file.getFileInformation().getParentId().getInDataroomId().getId());
    }
}
