/*
 * Groups every stored version of one file, which must all share one version set id, into a single
 * dataroom content item. The create method checks the list and picks two reference versions once:
 * the highest-numbered version, and the highest-numbered version that is accessible or deleted,
 * which may be absent. The dataroom, parent and version set are read from the highest version,
 * while the content id and name prefer the accessible-or-deleted one. Deletion and rename are
 * driven through these two references rather than the whole list.
 */
package com.dravanix.dataroom.domain.file.model.filewithversions;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathPair;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByActorTrigger;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.DeletedFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileRenamed;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileWithVersions implements DataroomContent {

    /**
     * The list passed to create, stored as given and returned by getVersions.
     */
    private final List<File> fileVersions;
    /**
     * Version with the highest version number among all entries; create never sets it to null.
     */
    private final File latestFileVersionFile;
    /**
     * Highest-numbered version that is an AccessibleFile or DeletedFile; null when no version is
     * either.
     */
    private final File latestAccessibleOrDeletedFile;

    @SuppressWarnings("java:S1192")
    public static Either<FilesError, FileWithVersions> create(List<File> fileVersions) {
        // An empty list is reported as a nonexistent file rather than a version error.
        if (fileVersions.isEmpty()) {
            return Either.left(FileDomainError.from(FilesErrorCode.FILE_DOES_NOT_EXIST));
        }

        // Mixed version sets are rejected: two distinct set ids give a count of 2 and
        // FILE_VERSION_ERROR.
        if (fileVersions.stream().map(File::getFileVersionSetId).distinct().count() > 1) {
            return Either.left(FileDomainError.from(FilesErrorCode.FILE_VERSION_ERROR));
        }

        var latestFileVersionFileOpt = fileVersions.stream()
                .max(Comparator.comparingLong(f -> f.getFileVersion().getVersion()));
        // The list is non-empty here, so max always finds a value and this branch mirrors the
        // empty case above.
        if (latestFileVersionFileOpt.isEmpty()) {
            return Either.left(FileDomainError.from(FilesErrorCode.FILE_DOES_NOT_EXIST));
        }
        var latestFileVersionFile = latestFileVersionFileOpt.get();

        // Example: versions 1 and 2 accessible, version 3 neither, gives latest 3 and
        // latestAccessibleOrDeleted 2.
        var latestAccessibleOrDeletedFile = fileVersions.stream()
                .filter(f -> f instanceof AccessibleFile || f instanceof DeletedFile)
                .max(Comparator.comparingLong(f -> f.getFileVersion().getVersion()))
                .orElse(null);

        var fileWithVersions = new FileWithVersions(fileVersions, latestFileVersionFile, latestAccessibleOrDeletedFile);

        return Either.right(fileWithVersions);
    }

    /**
     * Returns one event per affected version. With no accessible or deleted version, every version
     * is deleted. Otherwise the accessible-or-deleted version is soft-deleted using both paths,
     * and every newer version is deleted. Example: 1 and 2 accessible, 3 neither: 2 is
     * soft-deleted, 3 deleted, 1 untouched.
     */
    public List<FileEvent> delete(DeletionByActorTrigger toBeEvent, DataroomContentPathPair dataroomContentPathPair,
            SecutransferUserId triggeringActorId) {
        var fileEvents = new ArrayList<FileEvent>();
        if (latestAccessibleOrDeletedFile == null) {
            for (var f : fileVersions) {
                fileEvents.add(f.delete(triggeringActorId, false));
            }
            return fileEvents;
        }

        // softDelete may yield no event, in which case nothing is added for this version.
        latestAccessibleOrDeletedFile.softDelete(toBeEvent, dataroomContentPathPair.namePath(),
                dataroomContentPathPair.uuidPath()).ifPresent(fileEvents::add);

        // Identity comparison works because both fields were taken from the same list; when they
        // match there are no newer versions to handle.
        if (latestFileVersionFile == latestAccessibleOrDeletedFile)
            return fileEvents;

        var allFileVersionsGreaterGivenItem = getAllFileVersionsGreaterGivenFileVersion(latestAccessibleOrDeletedFile.getFileVersion());

        for (var f : allFileVersionsGreaterGivenItem) {
            fileEvents.add(f.delete(triggeringActorId, false));
        }

        return fileEvents;
    }

    /**
     * Strictly greater version numbers only, so the given version itself is excluded.
     */
    private File[] getAllFileVersionsGreaterGivenFileVersion(FileVersion fileVersion) {
        return fileVersions.stream()
                .filter(f -> f.getFileVersion().getVersion() > fileVersion.getVersion())
                .toArray(File[]::new);
    }

    @Override
    public DataroomId getContainingDataroomId() {
        return latestFileVersionFile.getContainingDataroomId();
    }

    /**
     * Returns the content id of the accessible or deleted version when there is one, otherwise
     * that of the highest version.
     */
    @Override
    public ContentId getContentId() {
        // Prefers the content id of the latest accessible or deleted version, if there is one.
        if (latestAccessibleOrDeletedFile == null)
            return latestFileVersionFile.getContentId();
        return latestAccessibleOrDeletedFile.getContentId();
    }

    public FileVersionSetId getFileVersionSetId() {
        return latestFileVersionFile.getFileVersionSetId();
    }

    @Override
    public FileSystemCompatibleName getName() {
        // Follows the same preference as getContentId.
        if (latestAccessibleOrDeletedFile == null)
            return latestFileVersionFile.getName();
        return latestAccessibleOrDeletedFile.getName();
    }

    @Override
    public ParentId getParentId() {
        return latestFileVersionFile.getParentId();
    }

    public Collection<File> getVersions() {
        return fileVersions;
    }

    public File latestVersion() {
        return latestFileVersionFile;
    }

    public Either<FilesError, FileRenamed> rename(FileId fileId, FileSystemCompatibleName nameAsProvided, SecutransferUserId triggeringActorId) {
        // Renaming is only allowed through the id of the highest version; an older version's id
        // gets the not-authorized error.
        if (!latestFileVersionFile.id().equals(fileId)) {
            return Either.left(FileDomainError.from(FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_RENAME_FILE));
        }

        return latestFileVersionFile.rename(nameAsProvided, triggeringActorId);
    }

    public boolean isLatestAccessibleFileVersion(FileId of) {
        // False when no version is accessible or deleted; compares against that version, not the
        // highest one.
        return latestAccessibleOrDeletedFile != null && latestAccessibleOrDeletedFile.id().equals(of);
    }
}
