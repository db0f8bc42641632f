/*
 * Stores dataroom files as database rows, one row per file version, and turns those rows back into
 * domain File objects. Every write enters through trigger, which passes the FileEvent to
 * auditedTrigger together with persist. persist picks a handler by event type, and each handler
 * loads, changes and saves rows through fileEntityRepository. Versions of one file share a file
 * version set id. Soft delete, move and restore therefore change several rows of a set, while
 * rename, upload and review results touch a single row. Every result, read or written, passes
 * through FileVersionDomainModelMapper, which chooses the File subtype from the row's state and
 * validates each column.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.commons.model.ContentNameLikePattern;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.DeletedFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileContentSize;
import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FileIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileMoved;
import com.dravanix.dataroom.domain.file.model.FileRenamed;
import com.dravanix.dataroom.domain.file.model.FileRestored;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeAccepted;
import com.dravanix.dataroom.domain.file.model.FileReviewLimitedHashCheck;
import com.dravanix.dataroom.domain.file.model.FileReviewNotYetCompleted;
import com.dravanix.dataroom.domain.file.model.FileReviewRemovalEvent;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedMaxFileSizeExceeded;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.FileReviewStarted;
import com.dravanix.dataroom.domain.file.model.FileReviewSuccessful;
import com.dravanix.dataroom.domain.file.model.FileShareIntentionFailed;
import com.dravanix.dataroom.domain.file.model.FileSoftDeleted;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.UploadedFile;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.jspecify.annotations.Nullable;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

@Log4j2
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class FileDatabaseRepository implements Files {

    private static final String FILE_WITH_ID_DOES_NOT_EXIST = "File with id %s does not exist!";
    /**
     * States in which a file counts as present for name clashes, name prefix lookups and the
     * shared-and-accessible listings. INTENDED_FOR_SHARING, UPLOADED and DELETED rows are left
     * out, so a name held only by such rows is reported as free.
     */
    public static final Set<FileState> ACCESSIBLE_STATES =
            Set.of(FileState.ACCESSIBLE, FileState.SHARED);

    /**
     * Spring Data repository over FileDatabaseEntity rows; every query, save and delete in this
     * class goes through it.
     */
    private final FileEntityRepository fileEntityRepository;
    /**
     * Receives every event passed to trigger, together with the persist step and the audit event
     * factory.
     */
    private final AuditedTrigger auditedTrigger;
    /**
     * Builds audit events from a FileEvent; it is used only as a method reference in trigger.
     */
    private final FileAuditEvents fileAuditEvents;
    /**
     * Shared row-to-domain mapper. findByIdList swaps in a per-batch copy that caches the
     * encryption lookups.
     */
    private final FileVersionDomainModelMapper fileVersionDomainModelMapper;

    /**
     * Filters only by the stored review result, not by state, so rows of any state with that
     * result are returned.
     */
    @Override
    public List<File> findAllFilesToBeReviewed(ReviewResult reviewResult) {
        return fileEntityRepository.findAllByReviewResult(reviewResult).stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    /**
     * Soft delete covers the whole version set. Every row with the event's file version set id,
     * whatever its state, becomes DELETED, takes the event time as last modification and takes the
     * trigger's deletion id. Each row is saved with its own save call. The rows stay in the table,
     * which is what lets handleRestore and findAllByDeletionId find them again by that deletion
     * id.
     */
    private File softDeleteFile(FileSoftDeleted fileDeleted) {
        val fileVersions = fileEntityRepository.findAllByFileVersionSetId(
                fileDeleted
                        .getFileInformation()
                        .getFileVersionInformation()
                        .fileVersionSetId()
                        .getId());
        val deletionTrigger = fileDeleted.getTrigger();
        fileVersions.forEach(
                fileVersion -> {
                    fileVersion.setState(FileState.DELETED);
                    fileVersion.setFileSystemLastModified(fileDeleted.getWhen().getTime());
                    fileVersion.setDeletionId(deletionTrigger.getDeletionId().getId());
                    fileEntityRepository.save(fileVersion);
                });

        // The returned File is the version named by the event, picked from the rows just updated.
        // If the set does not contain that file id, every row has already been passed to save when
        // the IllegalArgumentException is thrown.
        return fileVersions.stream()
                .filter(fileVersion -> fileVersion.getFileId().equals(fileDeleted.fileId().getId()))
                .findAny()
                .map(fileVersionDomainModelMapper::map)
                .orElseThrow(
                        () ->
                                new IllegalArgumentException(
                                        "File with id %s was soft deleted, but we lost the reference!"
                                                .formatted(fileDeleted.fileId())));
    }

    /**
     * FileDeleted leads to a hard delete: only the file id is taken from the event.
     */
    private File deleteFile(FileDeleted fileDeleted) {
        return deleteFile(fileDeleted.fileId());
    }

    /**
     * A review removal event removes the row the same way, through deleteFile(FileId).
     */
    private File deleteFile(FileReviewRemovalEvent fileReviewRemovalEvent) {
        return deleteFile(fileReviewRemovalEvent.fileId());
    }

    /**
     * Removes exactly one row, the version with this id, and leaves the other versions of its set
     * untouched. The File is mapped from the entity loaded before the delete, so its state is
     * whatever the row held, not DELETED. An unknown id throws IllegalArgumentException before
     * anything is deleted.
     */
    private File deleteFile(FileId fileId) {
        FileDatabaseEntity fileDatabaseEntityToBeDeleted =
                fileEntityRepository
                        .findByFileId(fileId.getId())
                        .orElseThrow(
                                () ->
                                        new IllegalArgumentException(
                                                "File with id %s could not be deleted since it does not exist!"
                                                        .formatted(fileId.getId())));
        fileEntityRepository.delete(fileDatabaseEntityToBeDeleted);

        return fileVersionDomainModelMapper.map(fileDatabaseEntityToBeDeleted);
    }

    /**
     * Removes the row of the file whose share intention failed, through the same single-row hard
     * delete.
     */
    private File deleteFile(FileShareIntentionFailed fileShareIntentionFailed) {
        return deleteFile(fileShareIntentionFailed.fileId());
    }

    /**
     * Case-insensitive name clash check among rows under the parent in ACCESSIBLE_STATES only. The
     * ParentId is reduced to its raw UUID first, so dataroom and folder parents go through one
     * query.
     */
    @Override
    public boolean fileNameExistsInPlaceCaseInsensitive(
            ParentId fileParentId, FileSystemCompatibleName fileName) {
        return fileEntityRepository.existsByParentIdAndNameAndStateInCaseInsensitive(
                RawParentId.from(fileParentId).getId(), fileName.getName(), ACCESSIBLE_STATES);
    }

    /**
     * Same clash check, but the row with fileId is skipped so a file does not collide with its own
     * current name. Only that one id is excluded; other versions of its set have their own file
     * ids and still count.
     */
    @Override
    public boolean fileNameExistsInPlaceExceptForFileId(
            FileId fileId,
            ParentId parentId,
            FileSystemCompatibleName fileSystemCompatibleName) {
        return fileEntityRepository.existsByFileIdNotAndParentIdAndNameAndStateInCaseInsensitive(
                fileId.getId(),
                RawParentId.from(parentId).getId(),
                fileSystemCompatibleName.getName(),
                ACCESSIBLE_STATES);
    }

    /**
     * Only names of rows under the parent in ACCESSIBLE_STATES are considered. The prefix is not
     * sent raw but through ContentNameLikePattern.escapeLiteral first.
     */
    @Override
    public List<String> findNamesStartingWithInPlace(ParentId parentId, String namePrefix) {
        return fileEntityRepository.findNamesStartingWithInPlace(
                RawParentId.from(parentId).getId(),
                ContentNameLikePattern.escapeLiteral(namePrefix),
                ACCESSIBLE_STATES);
    }

    /**
     * Looks up one version by file id in any state, DELETED included. An unknown id yields an
     * empty Optional.
     */
    @Override
    public Optional<File> findById(FileId fileId) {
        return fileEntityRepository
                .findByFileId(fileId.getId())
                .map(fileVersionDomainModelMapper::map);
    }

    /**
     * Rows come from a single IN query. Ids without a row are simply absent from the result, and
     * nothing here reorders the rows to match the input list.
     */
    @Override
    public List<File> findByIdList(List<FileId> fileId) {
        // Look up each dataroom's encryption flag only once for this batch instead of once per file.
        val dataroomEncryption = fileVersionDomainModelMapper.withEncryptionLookupPerDataroomOnce();
        return fileEntityRepository.findByFileIdIn(fileId.stream().map(FileId::getId).toList())
                .stream()
                .map(dataroomEncryption::map)
                .toList();
    }

    @Override
    public Optional<FileVersionSetId> findFileVersionSetIdIfFileWithNameExists(
            ParentId parentId, FileSystemCompatibleName fileSystemCompatibleName) {
        // Several rows can match the name: several versions of one set, or different sets. Only
        // the first id the query returns is used, and an empty list gives an empty Optional.
        var list =
                fileEntityRepository
                        .findFileVersionSetIdsByParentIdAndNameIgnoringCaseAndStateIn(
                                RawParentId.from(parentId).getId(),
                                fileSystemCompatibleName.getName(),
                                ACCESSIBLE_STATES);
        return list.stream().findFirst().map(FileVersionSetId::from);
    }

    /**
     * Asks for the highest version of the set among rows in ACCESSIBLE_STATES, so a newer version
     * that is still uploading or is deleted is passed over. Example: v1 ACCESSIBLE, v2 SHARED, v3
     * UPLOADED yields v2; if no version is in those states, the result is empty.
     */
    @Override
    public Optional<File> findLatestByFileVersionSetId(FileVersionSetId fileVersionSetId) {
        var optionalOfLatestFile =
                fileEntityRepository
                        .findFirstByFileVersionSetIdAndStateInOrderByFileVersionDesc(
                                fileVersionSetId.getId(),
                                ACCESSIBLE_STATES);

        if (optionalOfLatestFile.isEmpty()) {
            return Optional.empty();
        }

        return optionalOfLatestFile.map(fileVersionDomainModelMapper::map);
    }

    /**
     * No state filter is passed here, unlike findLatestByFileVersionSetId, so the maximum covers
     * every stored version of the set. An empty set, or a maximum that FileVersion.from rejects,
     * ends in IllegalArgumentException rather than an empty result.
     */
    @Override
    public FileVersion findLatestVersionByFileVersionSetId(FileVersionSetId fileVersionSetId) {
        var fileVersionOptional =
                fileEntityRepository.findMaxFileVersionByFileVersionSetId(fileVersionSetId.getId());

        if (fileVersionOptional.isEmpty()) {
            throw new IllegalArgumentException("Could not find fileVersion for fileVersionSetId %s"
                    .formatted(fileVersionSetId));
        }

        return FileVersion.from(fileVersionOptional.get()).getOrElseThrow(errors ->
                new IllegalArgumentException(
                    "Could not determine valid max fileVersion for fileVersionSetId %s, reason(s): %s"
                        .formatted(fileVersionSetId, errors.toString())));
    }

    /**
     * One paged query across all given sets, ordered by version descending. The page bounds apply
     * to the combined list, so a page can hold several versions of one set and none of another.
     */
    @Override
    public List<File> findAllByFileVersionSetIds(List<FileVersionSetId> fileVersionSetIds, Pageable pageable) {
        var fileVersionIds = fileVersionSetIds.stream()
                .map(FileVersionSetId::getId)
                .toList();

        return fileEntityRepository
                .findAllByFileVersionSetIdInOrderByFileVersionDesc(fileVersionIds, pageable)
                .stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    /**
     * Returns every row that still carries the deletion id, across sets and parents. handleRestore
     * clears the id, so restored versions no longer appear here.
     */
    @Override
    public List<File> findAllByDeletionId(DeletionId deletionId) {
        return fileEntityRepository.findAllByDeletionId(deletionId.getId()).stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    /**
     * The dataroom id itself is passed as the parent UUID.
     */
    @Override
    public List<File> findPageForParent(DataroomId dataroomId, Pageable pageable) {
        return findPageForParent(dataroomId.getId(), pageable);
    }

    /**
     * Shared body of the findPageForParent overloads. No state filter is applied, so DELETED,
     * UPLOADED and INTENDED_FOR_SHARING rows and every version of a set can appear in the page.
     */
    List<File> findPageForParent(UUID parentId, Pageable pageable) {
        return fileEntityRepository.findByParentId(parentId, pageable).stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    /**
     * Restricted to ACCESSIBLE_STATES through the repository's latest-version query. The FolderId
     * and ParentId overloads funnel into this UUID variant.
     */
    @Override
    public List<File> findPageForParentInStateSharedAndAccessible(
            UUID parentId, Pageable pageable) {
        return fileEntityRepository
                .findLatestFileVersionsByParentIdAndStateIn(
                        parentId, ACCESSIBLE_STATES, pageable)
                .stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    @Override
    public List<File> findPageForParent(FolderId folderId, Pageable pageable) {
        return findPageForParent(folderId.getId(), pageable);
    }

    /**
     * Lists what one deletion left under this parent. Rows must be DELETED and carry the given
     * deletion id, so files deleted by other deletions under the same parent stay out.
     */
    @Override
    public List<File> findPageOfDeletedFilesForParent(
            UUID parentId, DeletionId deletionId, Pageable pageable) {
        return fileEntityRepository
                .findLatestFileVersionsByParentIdAndDeletionIdAndStateIn(
                        parentId,
                        deletionId.getId(),
                        Set.of(FileState.DELETED),
                        pageable)
                .stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    @Override
    public List<File> findPageForParentInStateSharedAndAccessible(
            FolderId folderId, Pageable pageable) {
        return findPageForParentInStateSharedAndAccessible(folderId.getId(), pageable);
    }

    /**
     * The ParentId is reduced to its raw UUID, so dataroom and folder parents share the UUID
     * overload.
     */
    @Override
    public List<File> findPageForParent(ParentId parentId, Pageable pageable) {
        return findPageForParent(RawParentId.from(parentId).getId(), pageable);
    }

    /**
     * Cursor paging over all files below the folder. A null afterFileId starts at the beginning;
     * otherwise the repository continues from that id. The LinkedHashSet keeps the query order, so
     * the last element can serve as the next afterFileId, and it drops any repeated id.
     */
    @Override
    public Set<FileId> findPageOfIdsOfDescendantsForFolderAfter(
            FolderId folderId, @Nullable FileId afterFileId, Pageable pageable) {
        List<UUID> listPage;
        if (afterFileId == null) {
            listPage =
                    fileEntityRepository.findIdsOfDescendantsForFolder(
                            folderId.getId(), pageable);
        } else {
            listPage =
                    fileEntityRepository.findIdsOfDescendantsForFolderStartingFrom(
                            folderId.getId(), afterFileId.getId(), pageable);
        }
        return new LinkedHashSet<>(listPage.stream().map(FileId::from).toList());
    }

    @Override
    public List<File> findPageForParentInStateSharedAndAccessible(
            ParentId parentId, Pageable pageable) {
        return findPageForParentInStateSharedAndAccessible(
                RawParentId.from(parentId).getId(), pageable);
    }

    /**
     * Same cursor scheme as the folder variant, but over every row whose containing dataroom is
     * the given one, at any folder depth.
     */
    @Override
    public Set<FileId> findPageOfIdsInDataroomAfter(
            DataroomId dataroomId, @Nullable FileId afterFileId, Pageable pageable) {
        List<UUID> listPage;
        if (afterFileId == null) {
            listPage =
                    fileEntityRepository.findIdsByContainingDataroom(dataroomId.getId(), pageable);
        } else {
            listPage =
                    fileEntityRepository.findIdsByContainingDataroomStartingBehindId(
                            dataroomId.getId(), afterFileId.getId(), pageable);
        }
        return new LinkedHashSet<>(listPage.stream().map(FileId::from).toList());
    }

    /**
     * Collected into an unordered Set, so files of the same dataroom collapse to one id. An empty
     * input still passes an empty list to the query.
     */
    @Override
    public Set<DataroomId> findDataroomIdsByFileIds(List<FileId> fileIds) {
        val uuids = fileIds.stream().map(FileId::getId).toList();
        return fileEntityRepository.findDataroomIdsByFileIdIs(uuids).stream()
            .map(DataroomId::from)
            .collect(Collectors.toSet());
    }

    /**
     * Moves the whole version set. Every version gets the new parent, the new containing dataroom
     * and the event time, but only the version named by the event gets the new name, so older
     * versions keep their names. All rows are written in one saveAll call.
     */
    private File moveFile(FileMoved fileMoved) {
        // Log the missing file together with its move target before failing.
        FileDatabaseEntity movedFile =
                fileEntityRepository
                        .findByFileId(fileMoved.getFileId())
                        .orElseThrow(
                                () -> {
                                    log.error(
                                            "moveFile: file {} (target parent={}, target dataroom={}) not found"
                                                    + " in repository; bulk move will abort mid-batch",
                                            fileMoved.getFileId(),
                                            fileMoved.getParentId().getRawParentId().getId(),
                                            fileMoved.getDataroomId());
                                    // A move of an unknown file throws IllegalStateException,
                                    // while the other handlers throw IllegalArgumentException for
                                    // an unknown id.
                                    return new IllegalStateException(
                                            "Could not move file with id %s since it is not existing!"
                                                    .formatted(fileMoved.getFileId()));
                                });

        // Determine related file versions
        final var relatedFileVersions =
                fileEntityRepository
                        .findAllByFileVersionSetId(movedFile.getFileVersionSetId())
                        .stream()
                        .filter(
                                otherVersion ->
                                        !fileMoved.getFileId().equals(otherVersion.getFileId()))
                        .toList();

        // move all versions of the set, rename only the moved one
        relatedFileVersions.forEach(otherVersion -> applyMove(fileMoved, otherVersion));
        // The named version is handled separately from relatedFileVersions, which excludes it, so
        // it is moved exactly once.
        applyMove(fileMoved, movedFile);
        movedFile.setName(fileMoved.getFilename());

        final var entitiesToSave = new ArrayList<FileDatabaseEntity>(relatedFileVersions.size() + 1);
        entitiesToSave.addAll(relatedFileVersions);
        entitiesToSave.add(movedFile);

        // The mapped result is taken from the instances saveAll returns, not from movedFile.
        final var result = fileEntityRepository.saveAll(entitiesToSave);

        // the moved file was added last, so it is the last saved entity
        final var movedFileResult = result.get(result.size() - 1);
        return fileVersionDomainModelMapper.map(movedFileResult);
    }

    /**
     * Sets only the columns a move changes on one version row: parent, containing dataroom and
     * last modification. Because the dataroom also comes from the event, a move into another
     * dataroom carries every version of the set across.
     */
    private void applyMove(FileMoved fileMoved, FileDatabaseEntity versionEntity) {
        versionEntity.setParentId(fileMoved.getParentId().getRawParentId().getId());
        versionEntity.setContainingDataroom(
                fileMoved.getDataroomId()
        );
        versionEntity.setFileSystemLastModified(fileMoved.getWhen().getTime());
    }

    /**
     * Creates a new row instead of updating one: state INTENDED_FOR_SHARING, review result
     * NOT_REVIEWED and DeletionId.none(). Times not known yet are written as Instant.EPOCH.
     * Because of that state, the mapper turns the saved row into a FileIntendedForSharing.
     */
    private File prepareFileForSharing(FileWasIntendedForSharing fileWasIntendedForSharing) {

        final FileDatabaseEntity fileDatabaseEntity =
                new FileDatabaseEntity(
                        fileWasIntendedForSharing.getVersionSetId(),
                        FileId.from(fileWasIntendedForSharing.getFileId()),
                        fileWasIntendedForSharing.getVersionNumber(),
                        FileState.INTENDED_FOR_SHARING,
                        fileWasIntendedForSharing.getFileName(),
                        fileWasIntendedForSharing.getContentSize(),
                        fileWasIntendedForSharing.getTransferSize(),
                        fileWasIntendedForSharing.getIntendedForSharingAt(),
                        // save "placeholder" instead of null
                        UniformPreciseTime.from(Instant.EPOCH),
                        SecutransferUserId.from(fileWasIntendedForSharing.getSharerId()),
                        DataroomId.from(fileWasIntendedForSharing.getContainingDataroom()),
                        fileWasIntendedForSharing.getFileSystemLastModified(),
                        SecutransferUserId.from(fileWasIntendedForSharing.getLastModifiedBy()),
                        fileWasIntendedForSharing.getParentId().getRawParentId().getId(),
                        ReviewResult.NOT_REVIEWED,
                        // save "placeholders" instead of null
                        UniformPreciseTime.from(Instant.EPOCH),
                        UniformPreciseTime.from(Instant.EPOCH),
                        fileWasIntendedForSharing.getUploadSource(),
                        DeletionId.none());

        // The chunk size on the event is optional. When it is null the column is left untouched,
        // and toFileInformation later maps an empty column to a null ChunkSize.
        if (fileWasIntendedForSharing.getSingleStorageSlotChunkSize() != null) {
            fileDatabaseEntity.setChunkSizeInByte(
                    fileWasIntendedForSharing.getSingleStorageSlotChunkSize().getSizeInByte());
        }

        // The instance returned by save is mapped, not the one constructed above.
        final FileDatabaseEntity saved = fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(saved);
    }

    /**
     * Renames only the version named by the event, unlike moveFile, and stamps the event time as
     * last modification. An unknown id throws IllegalArgumentException.
     */
    private File renameFile(FileRenamed fileRenamed) {
        FileDatabaseEntity fileDatabaseEntityToBeRenamed =
                fileEntityRepository
                        .findByFileId(fileRenamed.getFileId())
                        .orElseThrow(
                                () ->
                                        new IllegalArgumentException(
                                                FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                                        fileRenamed.getFileId())));

        fileDatabaseEntityToBeRenamed.setName(fileRenamed.getFileName().getName());
        fileDatabaseEntityToBeRenamed.setFileSystemLastModified(fileRenamed.getWhen().getTime());

        fileEntityRepository.save(fileDatabaseEntityToBeRenamed);

        return fileVersionDomainModelMapper.map(fileDatabaseEntityToBeRenamed);
    }

    /**
     * The handlers for review events all follow one shape: load the version by file id or throw
     * IllegalArgumentException, overwrite only the review result, save, and map. None of them
     * changes the state, so which listings include the file stays the same.
     */
    private File fileReviewSkippedProvidersOff(FileReviewSkippedProvidersOff fileReviewSkippedProvidersOff) {
        FileDatabaseEntity fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewSkippedProvidersOff.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewSkippedProvidersOff.getFileId())));

        fileDatabaseEntity.setReviewResult(ReviewResult.REVIEW_SKIPPED_PROVIDERS_OFF);
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Stores REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED on the single version named by the event.
     */
    private File fileReviewSkippedMaxFileSizeExceeded(FileReviewSkippedMaxFileSizeExceeded fileReviewSkippedFileMaxSizeExceeded) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewSkippedFileMaxSizeExceeded.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewSkippedFileMaxSizeExceeded.getFileId())));

        fileDatabaseEntity.setReviewResult(ReviewResult.REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED);
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Stores REVIEW_LIMITED_HASH_CHECK; state and all other columns are kept.
     */
    private File fileReviewLimitedHashCheck(FileReviewLimitedHashCheck fileReviewLimitedHashCheck) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewLimitedHashCheck.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewLimitedHashCheck.getFileId())));

        fileDatabaseEntity.setReviewResult(ReviewResult.REVIEW_LIMITED_HASH_CHECK);
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }


    /**
     * This event type is stored as REVIEW_FAILED_BUT_ACCEPTED.
     */
    private File fileReviewFailedToBeAccepted(FileReviewFailedToBeAccepted fileReviewFailedToBeAccepted) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewFailedToBeAccepted.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewFailedToBeAccepted.getFileId())));

        fileDatabaseEntity.setReviewResult(ReviewResult.REVIEW_FAILED_BUT_ACCEPTED);
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * No column changes here. The row is only loaded, which still throws for an unknown id, and
     * its current mapping is returned.
     */
    private File fileReviewStarted(FileReviewStarted fileReviewStarted) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewStarted.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewStarted.getFileId())));

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Like fileReviewStarted, this reads and maps the row without writing.
     */
    private File fileReviewNotYetCompleted(FileReviewNotYetCompleted fileReviewNotYetCompleted) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewNotYetCompleted.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewNotYetCompleted.getFileId())));

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * A successful result is stored as NO_VIRUS_DETECTED.
     */
    private File fileReviewSuccessful(FileReviewSuccessful fileReviewSuccessful) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileReviewSuccessful.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileReviewSuccessful.getFileId())));

        fileDatabaseEntity.setReviewResult(ReviewResult.NO_VIRUS_DETECTED);
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Puts the version into UPLOADED with the upload time and the review result carried by the
     * event, which can be any ReviewResult value. The mapper then returns an UploadedFile built
     * from that uploadedAt.
     */
    private File handleFileUploaded(FileUploaded fileUploaded) {
        var fileDatabaseEntity =
            fileEntityRepository
                .findByFileId(fileUploaded.getFileId())
                .orElseThrow(
                    () ->
                        new IllegalArgumentException(
                            FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                                fileUploaded.getFileId())));

        fileDatabaseEntity.setReviewResult(fileUploaded.getReviewResult());
        fileDatabaseEntity.setState(FileState.UPLOADED);
        fileDatabaseEntity.setUploadedAt(fileUploaded.getUploadedAt().getTime());
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Makes the version ACCESSIBLE with its made-accessible time. The name from the event is
     * written too, so the stored name can change at this step.
     */
    private File handleFileMadeAccessible(FileMadeAccessible fileMadeAccessible) {
        var fileDatabaseEntity = fileEntityRepository
            .findByFileId(fileMadeAccessible.getFileId())
            .orElseThrow(
                () ->
                    new IllegalArgumentException(
                        FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                            fileMadeAccessible.getFileId())));

        fileDatabaseEntity.setName(fileMadeAccessible.getFileName().getName());
        fileDatabaseEntity.setState(FileState.ACCESSIBLE);
        fileDatabaseEntity.setMadeAccessibleAt(fileMadeAccessible.getMadeAccessibleAt().getTime());
        fileEntityRepository.save(fileDatabaseEntity);

        return fileVersionDomainModelMapper.map(fileDatabaseEntity);
    }

    /**
     * Restores the versions that were deleted together with this one. Example: a set with v1
     * deleted under deletion A and v2, v3 under deletion B. Restoring v3 reads B from its row,
     * brings back v2 and v3, and leaves v1 DELETED. If the row has no deletion id, Objects.equals
     * matches every version of the set without one.
     */
    private File handleRestore(FileRestored fileRestored) {
        var fileEntityToBeRestored = fileEntityRepository
            .findByFileId(fileRestored.getFileId())
            .orElseThrow(
                () ->
                    new IllegalArgumentException(
                        FILE_WITH_ID_DOES_NOT_EXIST.formatted(
                            fileRestored.getFileId())));

        // Restore all versions of the set that were deleted together with this file version.
        final var deletionId = fileEntityToBeRestored.getDeletionId();
        final var allVersions = fileEntityRepository.findAllByFileVersionSetId(
            fileEntityToBeRestored.getFileVersionSetId());

        final var relatedFileVersions = allVersions.stream()
            .filter(version -> Objects.equals(version.getDeletionId(), deletionId))
            .toList();

        // Every matched version is set to ACCESSIBLE and placed under the restore target from the
        // event.
        relatedFileVersions.forEach(
            fdbe -> applyRestore(
                fileRestored,
                fdbe
            )
        );

        // Only the version named by the event takes the event's file name, as in moveFile.
        relatedFileVersions.stream()
            .filter(fdbe -> fileRestored.getFileId().equals(fdbe.getFileId()))
            .forEach(fdbe -> {
                fdbe.setName(fileRestored.getFileName().getName());
            });

        // The whole group is written in one saveAll, and the result is picked by file id from what
        // saveAll returns. If the named version was not among the matched rows, the others have
        // already been passed to saveAll when the exception is thrown.
        return fileEntityRepository.saveAll(relatedFileVersions).stream()
            .filter(fdbe -> fileRestored.getFileId().equals(fdbe.getFileId()))
            .findFirst()
            .map(fileVersionDomainModelMapper::map)
            .orElseThrow(
                () ->
                    new IllegalArgumentException(
                        "File with id %s was restored, but we lost the reference!"
                            .formatted(fileRestored.getFileId())));
    }

    /**
     * Every restored version becomes ACCESSIBLE, even one that was SHARED before deletion. It
     * lands under the event's parent and dataroom, with the event time as last modification.
     */
    private void applyRestore(FileRestored fileRestored,
                              FileDatabaseEntity fileVersion) {
        fileVersion.setState(FileState.ACCESSIBLE);
        // Gives the version a usable madeAccessibleAt before it is saved, since toAccessibleFile
        // reads that column for ACCESSIBLE rows.
        setMadeAccessibleAtDate(fileVersion);

        // Unlink from the deletion.
        fileVersion.setDeletionId(null);
        // Move the file version to the restore target.
        fileVersion.setParentId(RawParentId.from(fileRestored.getParentId()).getId());
        // The dataroom is taken from the same ParentId as the parent UUID, so parent and
        // containing dataroom come from one source.
        fileVersion.setContainingDataroom(fileRestored.getParentId().getInDataroomId().getId());
        fileVersion.setFileSystemLastModified(fileRestored.getWhen().getTime());
    }

    /**
     * Keeps madeAccessibleAt if it is set and later than the fixed minimum instant parsed below;
     * otherwise sharedAt is copied over it. An Instant.EPOCH value, the placeholder that
     * prepareFileForSharing writes for unknown times, is not after that minimum and is therefore
     * replaced.
     */
    private static void setMadeAccessibleAtDate(FileDatabaseEntity fileEntity)
    {
        val minimumValidDate = Instant.parse("1980-01-01T00:00:00Z");
        if (fileEntity.getMadeAccessibleAt()!= null &&
            fileEntity.getMadeAccessibleAt().isAfter(minimumValidDate))
            return;

        fileEntity.setMadeAccessibleAt(fileEntity.getSharedAt());
    }

    /**
     * Public write entry point. persist is handed over as the write step and fileAuditEvents::of
     * as the source of audit events; when and how each is run is decided by auditedTrigger.
     */
    @Override
    public File trigger(FileEvent fileEvent) {
        return auditedTrigger.trigger(
                fileEvent,
                this::persist,
                fileAuditEvents::of);
    }

    /**
     * Dispatches on the runtime type with Vavr pattern matching. Cases are tried top to bottom and
     * the first match wins, so an event class that extends another listed class must appear above
     * it. An event type with no case makes Match.of throw Vavr's MatchError. Three cases lead to
     * deleteFile overloads, and each of them ends in a hard delete of one row.
     */
    private File persist(FileEvent fileEvent) {
        return Match(fileEvent)
                .of(
                        Case(
                                $(instanceOf(FileWasIntendedForSharing.class)),
                                this::prepareFileForSharing),
                        Case(
                                $(instanceOf(FileShareIntentionFailed.class)),
                                this::deleteFile),
                        Case(
                                $(instanceOf(FileSoftDeleted.class)),
                                this::softDeleteFile),
                        Case($(instanceOf(FileDeleted.class)), this::deleteFile),
                        Case($(instanceOf(FileMoved.class)), this::moveFile),
                        Case($(instanceOf(FileRenamed.class)), this::renameFile),
                        Case($(instanceOf(FileReviewStarted.class)), this::fileReviewStarted),
                        Case($(instanceOf(FileReviewNotYetCompleted.class)), this::fileReviewNotYetCompleted),
                        Case($(instanceOf(FileReviewSuccessful.class)), this::fileReviewSuccessful),
                        Case(
                                $(instanceOf(FileReviewSkippedProvidersOff.class)),
                                this::fileReviewSkippedProvidersOff),
                        Case(
                                $(instanceOf(FileReviewSkippedMaxFileSizeExceeded.class)),
                                this::fileReviewSkippedMaxFileSizeExceeded),
                        Case(
                                $(instanceOf(FileReviewLimitedHashCheck.class)),
                                this::fileReviewLimitedHashCheck),
                        Case(
                                $(instanceOf(FileReviewRemovalEvent.class)),
                                this::deleteFile),
                        Case(
                                $(instanceOf(FileReviewFailedToBeAccepted.class)),
                                this::fileReviewFailedToBeAccepted),
                        Case(
                                $(instanceOf(FileUploaded.class)),
                                this::handleFileUploaded),
                        Case(
                                $(instanceOf(FileRestored.class)),
                                this::handleRestore),
                        Case(
                                $(instanceOf(FileMadeAccessible.class)),
                                this::handleFileMadeAccessible));
    }

    /**
     * Joins two FileEntitySpecifications conditions with and, the intended-for-sharing cutoff and
     * the excluded states, then pages through findPageForGivenSpecification.
     */
    @Override
    public List<File> findPageFilesIntendedForSharingOlderThanAndNotInStates(
            Instant filesIntendedForSharingOlderThan,
            Set<FileState> fileIsNotInStates,
            Pageable pageable) {
        return findPageForGivenSpecification(
                FileEntitySpecifications.filesIntendedForSharingOlderThan(
                                filesIntendedForSharingOlderThan)
                        .and(FileEntitySpecifications.fileIsNotInStates(fileIsNotInStates)),
                pageable);
    }

    @Override
    public List<FilesDetail> findFilesDetailByDataroomIds(List<DataroomId> dataroomIds) {
        // Passes the same two states as ACCESSIBLE_STATES, written out inline. An empty id list
        // still reaches the repository here.
        return fileEntityRepository.findFilesDetailsByDataroomId(
                dataroomIds.stream().map(DataroomId::getId).toList(),
                Set.of(FileState.ACCESSIBLE, FileState.SHARED));
    }

    @Override
    public List<FilesDetail> findFilesDetailsByFolderIds(List<FolderId> folderIds) {
        return fileEntityRepository.findFilesDetailsByFolderId(
                folderIds.stream().map(FolderId::getId).toList(),
                Set.of(FileState.ACCESSIBLE, FileState.SHARED));
    }

    @Override
    public List<FilesDetail> findFilesDetailsForFolderSubtrees(List<FolderId> folderIds) {
        // Returns early on an empty list, so no query runs for it.
        if (folderIds.isEmpty()) {
            return List.of();
        }
        return fileEntityRepository.findFilesDetailsForFolderSubtrees(
                folderIds.stream().map(FolderId::getId).toList(),
                Set.of(FileState.ACCESSIBLE, FileState.SHARED));
    }

    /**
     * query.page, which in Spring Data also runs a total count, is used only for a paged request
     * whose page size is Integer.MAX_VALUE. Every other request, unpaged ones included, goes
     * through query.slice, which skips the count. Either way only the content list is kept and
     * mapped.
     */
    private List<File> findPageForGivenSpecification(
            Specification<FileDatabaseEntity> specification, Pageable pageable) {
        return fileEntityRepository
                .findBy(
                        specification,
                        query ->
                                (pageable.isPaged()
                                                && pageable.getPageSize() == Integer.MAX_VALUE
                                        ? query.page(pageable)
                                        : query.slice(pageable)))
                .getContent()
                .stream()
                .map(fileVersionDomainModelMapper::map)
                .toList();
    }

    /**
     * Counts every row the specification matches, without any paging.
     */
    private long countForGivenSpecification(Specification<FileDatabaseEntity> specification) {
        return fileEntityRepository.count(specification);
    }

    /**
     * The page and the count below build the same specification from dataroom and deletion date,
     * so a total from the count method matches the rows paged here.
     */
    @Override
    public List<File>
            findFilesAffectedByDeletionPeriodExcludingTheirVersions(
                    DataroomId dataroomId, DeletionDate deletionDate, Pageable pageable) {
        return findPageForGivenSpecification(
                FileEntitySpecifications.latestFileVersionsAffectedByDeletionPeriod(
                        dataroomId, deletionDate.getDate()),
                pageable);
    }

    @Override
    public long
            countFilesAffectedByDeletionPeriodExcludingTheirVersions(
                    DataroomId dataroomId, DeletionDate deletionDate) {
        return countForGivenSpecification(
                FileEntitySpecifications.latestFileVersionsAffectedByDeletionPeriod(
                        dataroomId, deletionDate.getDate()));
    }

    /**
     * Returns older versions only. The specification requires a version below the set's maximum,
     * so the latest version of a set never appears here.
     */
    @Override
    public List<File> findFileVersionsAffectedByPeriod(
            Pageable pageable, DeletionDate deletionDate) {
        return findPageForGivenSpecification(
                getFileDatabaseEntitySpecificationForFileVersionsLessThanMax(deletionDate),
                pageable);
    }

    /**
     * Any state except DELETED counts, so INTENDED_FOR_SHARING and UPLOADED rows also make the
     * parent non-empty. This is a wider test than ACCESSIBLE_STATES.
     */
    @Override
    public boolean existsUndeletedFileInParent(UUID parentId) {
        return fileEntityRepository.existsFileInParentAndNotInState(parentId, FileState.DELETED);
    }

    /**
     * True while at least one row still carries the deletion id. handleRestore clears the id, and
     * a hard delete removes the row.
     */
    @Override
    public boolean existsWithDeletionId(DeletionId deletionId) {
        return fileEntityRepository.existsByDeletionId(deletionId.getId());
    }

    /**
     * Builds (madeAccessibleAt before date and ACCESSIBLE and version below max) or (sharedAt
     * before date and SHARED and version below max); or combines the whole left chain with the
     * right one. Example: ACCESSIBLE v1 and v2 of a set, both made accessible before the date. v1
     * matches; v2 is the maximum and does not.
     */
    private static Specification<FileDatabaseEntity>
            getFileDatabaseEntitySpecificationForFileVersionsLessThanMax(
                    DeletionDate deletionDate) {
        return FileEntitySpecifications.fileVersionMadeAccessibleAtLessThan(
                        deletionDate.getDate())
                .and(FileEntitySpecifications.fileIsInState(FileState.ACCESSIBLE))
                .and(FileEntitySpecifications.fileWithVersionLessThanMaxInSet())
                .or(
                        FileEntitySpecifications.fileVersionSharedAtLessThan(
                                        deletionDate.getDate())
                                .and(FileEntitySpecifications.fileIsInState(FileState.SHARED))
                                .and(FileEntitySpecifications.fileWithVersionLessThanMaxInSet()));
    }

    /**
     * Turns FileDatabaseEntity rows into domain File subtypes. Its only outside input is the
     * dataroom encryption lookup, which runs once per mapped row unless the caching copy is used.
     */
    static class FileVersionDomainModelMapper {

        /**
         * Maps a dataroom id to its encryption flag. The Optional goes to FileInformation
         * unchanged, so a dataroom without an answer does not fail the mapping here.
         */
        private final Function<DataroomId, Optional<Boolean>> isDataroomEncrypted;

        /**
         * Binds the lookup directly to Datarooms.isEncrypted, with no caching.
         */
        FileVersionDomainModelMapper(Datarooms datarooms) {
            this(datarooms::isEncrypted);
        }

        /**
         * Used by the public constructor and by withEncryptionLookupPerDataroomOnce, which passes
         * a caching function.
         */
        private FileVersionDomainModelMapper(
                Function<DataroomId, Optional<Boolean>> isDataroomEncrypted) {
            this.isDataroomEncrypted = isDataroomEncrypted;
        }

        /**
         * Returns a copy of this mapper that resolves the containing-dataroom encryption flag
         * at most once per dataroom.
         */
        FileVersionDomainModelMapper withEncryptionLookupPerDataroomOnce() {
            // The cache is a plain HashMap that lives only as long as the returned mapper. The
            // copy made in findByIdList is local to that call and dropped after it.
            val cache = new HashMap<DataroomId, Optional<Boolean>>();
            return new FileVersionDomainModelMapper(
                    dataroomId -> cache.computeIfAbsent(dataroomId, isDataroomEncrypted));
        }

        /**
         * The row's state alone picks the subtype. A null state makes this enum switch throw
         * NullPointerException.
         */
        File map(FileDatabaseEntity fileDatabaseEntity) {
            return switch (fileDatabaseEntity.getState()) {
                case INTENDED_FOR_SHARING -> toFileIntendedForSharing(fileDatabaseEntity);
                case UPLOADED -> toUploadedFile(fileDatabaseEntity);
                case SHARED, ACCESSIBLE -> toAccessibleFile(fileDatabaseEntity);
                case DELETED -> toDeletedFile(fileDatabaseEntity);
            };
        }

        /**
         * The DeletionId is rebuilt from the row's column, which softDeleteFile fills when it sets
         * DELETED.
         */
        private File toDeletedFile(FileDatabaseEntity fileDatabaseEntity) {
            return DeletedFile.from(
                    toFileInformation(fileDatabaseEntity),
                    DeletionId.from(fileDatabaseEntity.getDeletionId()));
        }

        private FileIntendedForSharing toFileIntendedForSharing(
                FileDatabaseEntity fileDatabaseEntity) {
            return FileIntendedForSharing.from(toFileInformation(fileDatabaseEntity));
        }

        /**
         * Reads the uploadedAt column that handleFileUploaded writes.
         */
        private UploadedFile toUploadedFile(FileDatabaseEntity fileDatabaseEntity) {
            return UploadedFile.from(
                    UniformPreciseTime.from(fileDatabaseEntity.getUploadedAt()),
                    toFileInformation(fileDatabaseEntity));
        }

        private AccessibleFile toAccessibleFile(FileDatabaseEntity fileDatabaseEntity) {
            // SHARED files, and files without madeAccessibleAt, use sharedAt as the accessibility date
            Instant accessibilitySince = fileDatabaseEntity.getMadeAccessibleAt();
            // For ACCESSIBLE rows only a null madeAccessibleAt triggers the fallback. An early
            // placeholder value is passed through as it is, unlike in setMadeAccessibleAtDate.
            if (fileDatabaseEntity.getState() == FileState.SHARED || accessibilitySince == null) {
                accessibilitySince = fileDatabaseEntity.getSharedAt();
            }
            return AccessibleFile.from(
                    UniformPreciseTime.from(accessibilitySince),
                    toFileInformation(fileDatabaseEntity));
        }

        /**
         * Validates each column into its value type and throws IllegalArgumentException on the
         * first invalid one. Content size and chunk size may be null and then map to null; name,
         * size and version are required.
         */
        private FileInformation toFileInformation(FileDatabaseEntity fileDatabaseEntity) {
            FileSystemCompatibleName fileSystemCompatibleName =
                    FileSystemCompatibleName.from(fileDatabaseEntity.getName())
                        .getOrElseThrow(errors -> new IllegalArgumentException(
                                "Could not map name to file domain model, reason(s): %s"
                                    .formatted(errors.toString())));
            // A null content size column maps to a null FileContentSize instead of failing.
            FileContentSize fileContentSize =
                    fileDatabaseEntity.getContentSize() == null
                            ? null
                            : FileContentSize.from(fileDatabaseEntity.getContentSize().longValue())
                                    .getOrElseThrow(
                                            errors ->
                                                    new IllegalArgumentException(
                                                            "Could not map size to file domain model, reason(s): %s"
                                                                    .formatted(errors.toString())));
            FileSize fileSize =
                    FileSize.from(fileDatabaseEntity.getSize())
                            .getOrElseThrow(errors -> new IllegalArgumentException(
                                    "Could not map size to file domain model, reason(s): %s"
                                        .formatted(errors.toString())));
            // The ParentId is rebuilt from the containing dataroom plus the raw parent UUID, the
            // same pair that applyMove and applyRestore write.
            ParentId parentId =
                    ParentId.from(
                            DataroomId.from(fileDatabaseEntity.getContainingDataroom()),
                            fileDatabaseEntity.getParentId());

            // Version number and version set id are checked in two steps, each with its own
            // message. The errors sit on the left side of the returned result and are put into the
            // exception text.
            var fileVersionOrError = FileVersion.from(fileDatabaseEntity.getFileVersion());
            if (fileVersionOrError.isLeft()) {
                throw new IllegalArgumentException(
                        String.format(
                                "Could not determine valid fileVersion for file with id %s and fileVersionSetId %s, reason(s): %s",
                                fileDatabaseEntity.getFileId(), fileDatabaseEntity.getFileVersionSetId(), fileVersionOrError
                                        .getLeft().toString()));
            }

            var fileVersion = fileVersionOrError.get();

            var fileVersionInformationOrError = FileVersionInformation.from(FileVersionSetId.from(fileDatabaseEntity.getFileVersionSetId()), fileVersion);

            if (fileVersionInformationOrError.isLeft()) {
                throw new IllegalArgumentException(
                        String.format(
                                "Could not create fileInformation for file with id %s  reason(s): %s",
                                fileDatabaseEntity.getFileId(), fileVersionInformationOrError
                                        .getLeft().toString()));
            }

            // Chunk size stays null when the column is empty, as it is for rows created without a
            // single storage slot chunk size.
            var chunkSize = fileDatabaseEntity.getChunkSizeInByte() == null
                    ? null
                    : ChunkSize.from(fileDatabaseEntity.getChunkSizeInByte().longValue())
                            .getOrElseThrow(
                                    errors ->
                                            new IllegalArgumentException(
                                                    "Could not map chunk size to file domain model, reason(s): %s"
                                                            .formatted(errors.toString())));

            // isDataroomEncrypted is called for every mapped row; with the default mapper that
            // means one Datarooms lookup per file.
            return FileInformation.from(
                    FileId.from(fileDatabaseEntity.getFileId()),
                    fileSystemCompatibleName,
                    fileSize,
                    fileContentSize,
                    UniformPreciseTime.from(fileDatabaseEntity.getIntendedForSharingAt()),
                    SecutransferUserId.from(fileDatabaseEntity.getSharer()),
                    DataroomId.from(fileDatabaseEntity.getContainingDataroom()),
                    UniformPreciseTime.from(fileDatabaseEntity.getFileSystemLastModified()),
                    SecutransferUserId.from(fileDatabaseEntity.getLastModifiedBy()),
                    parentId,
                    fileDatabaseEntity.getReviewResult(),
                    isDataroomEncrypted.apply(
                        DataroomId.from(fileDatabaseEntity.getContainingDataroom())
                    ),
                    chunkSize,
                    fileVersionInformationOrError.get(),
                    fileDatabaseEntity.getUploadSource());
        }
    }
}
