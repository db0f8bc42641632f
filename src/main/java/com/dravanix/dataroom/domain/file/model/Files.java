/*
 * Domain port for reading and changing files. It covers name-collision checks within a parent,
 * lookups by id, version set and deletion id, and paged listings by parent, state, dataroom,
 * folder subtree or deletion period. trigger applies a FileEvent and returns the resulting File.
 * Most listings take a Spring Data Pageable, and the two id-set queries also accept a nullable
 * after id.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.springframework.data.domain.Pageable;

public interface Files {

    boolean fileNameExistsInPlaceCaseInsensitive(ParentId parentId, FileSystemCompatibleName fileName);

    /**
     * Takes the id of a file to leave out of the name comparison, alongside the parent and the
     * name.
     */
    boolean fileNameExistsInPlaceExceptForFileId(
        FileId fileId,
        ParentId parentId,
        FileSystemCompatibleName fileName
    );

    List<String> findNamesStartingWithInPlace(ParentId parentId, String name);

    Optional<File> findById(FileId id);

    List<File> findByIdList(List<FileId> ids);

    Optional<FileVersionSetId> findFileVersionSetIdIfFileWithNameExists(
        ParentId parentId,
        FileSystemCompatibleName fileName
    );

    /**
     * Returns an Optional, whereas findLatestVersionByFileVersionSetId returns a FileVersion
     * directly, so its signature gives no empty case.
     */
    Optional<File> findLatestByFileVersionSetId(FileVersionSetId fileVersionSetId);

    FileVersion findLatestVersionByFileVersionSetId(FileVersionSetId fileVersionSetId);

    List<File> findAllByFileVersionSetIds(List<FileVersionSetId> fileVersionSetIds, Pageable pageable);

    List<File> findAllByDeletionId(DeletionId deletionId);

    /**
     * findPageForParent is overloaded for DataroomId, FolderId and ParentId, and the compiler
     * chooses among them by the argument's static type.
     */
    List<File> findPageForParent(DataroomId dataroomId, Pageable pageable);

    List<File> findPageForParent(FolderId folderId, Pageable pageable);

    /**
     * Takes the parent as a raw UUID together with the DeletionId.
     */
    List<File> findPageOfDeletedFilesForParent(UUID parentId, DeletionId deletionId, Pageable pageable);

    List<File> findPageForParentInStateSharedAndAccessible(FolderId folderId, Pageable pageable);

    List<File> findPageForParentInStateSharedAndAccessible(UUID parentId, Pageable pageable);

    List<File> findPageForParent(ParentId parentId, Pageable pageable);

    /**
     * after may be null; results come back as a Set of ids, so duplicates collapse and the return
     * type promises no order.
     */
    Set<FileId> findPageOfIdsOfDescendantsForFolderAfter(
        FolderId folderId,
        @Nullable FileId after,
        Pageable pageable
    );

    List<File> findPageForParentInStateSharedAndAccessible(ParentId parentId, Pageable pageable);

    List<File> findAllFilesToBeReviewed(ReviewResult reviewResult);

    Set<FileId> findPageOfIdsInDataroomAfter(DataroomId dataroomId, @Nullable FileId after, Pageable pageable);

    /**
     * Accepts any FileEvent, such as FileWasIntendedForSharing, and returns a File.
     */
    File trigger(FileEvent event);
    
    Set<DataroomId> findDataroomIdsByFileIds(List<FileId> fileIds);

    /**
     * The cutoff is a java.time.Instant, unlike the UniformPreciseTime values carried by the
     * events.
     */
    List<File> findPageFilesIntendedForSharingOlderThanAndNotInStates(
        Instant olderThan,
        Set<FileState> fileStates,
        Pageable pageable
    );

    List<FilesDetail> findFilesDetailByDataroomIds(List<DataroomId> dataroomIds);

    List<FilesDetail> findFilesDetailsByFolderIds(List<FolderId> folderIds);

    List<FilesDetail> findFilesDetailsForFolderSubtrees(List<FolderId> folderIds);

    List<File> findFilesAffectedByDeletionPeriodExcludingTheirVersions(DataroomId dataroomId,
        DeletionDate deletionDate, Pageable pageable);

    long countFilesAffectedByDeletionPeriodExcludingTheirVersions(DataroomId dataroomId, DeletionDate deletionDate);

    /**
     * Takes the Pageable first and is not scoped to a dataroom, unlike the two preceding
     * deletion-period queries.
     */
    List<File> findFileVersionsAffectedByPeriod(final Pageable pageable, final DeletionDate deletionDate);

    /**
     * Check whether parent contains at least one undeleted file
     */
    boolean existsUndeletedFileInParent(UUID parentId);

    /**
     * Checks if there is a file in a trash bin with deletionId
     */
    boolean existsWithDeletionId(DeletionId deletionId);
}
