/*
 * Turns a batch of uploaded file descriptions into FileWasIntendedForSharing events and hands each
 * one to files.trigger, returning the resulting Files or the first FileSharingError. shareFiles
 * checks in order that the dataroom exists, that a folder parent exists, that the sharer is
 * authorized, and that the combined size fits both the user and the system storage; only then are
 * events built. A VERSIONING file joins an existing version set when a latest version with the
 * same name exists under the parent. Every other file starts a new version set at the default
 * version. All collaborators are injected and no state is kept between calls.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.filecontent.model.ByteSize;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.UserFileContentStorageUsage;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
@Deprecated
public class IntendFilesForSharing {
    private final Files files;
    private final FileContents fileContents;
    private final Folders folders;
    private final Datarooms datarooms;
    private final FileVersionInformationService fileVersionInformationService;
    private final AuthorizeActions authorizeActions;

    /**
     * The dataroom id comes from parentId even when the parent is a folder, so the dataroom lookup
     * always runs first and a missing dataroom is reported before a missing folder.
     */
    @Deprecated
    public Either<FileSharingError, List<File>> shareFiles(List<RawFile> rawFiles, ParentId parentId, SecutransferUserId sharer) {
        DataroomId dataroomId = parentId.getInDataroomId();
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        if(dataroomOptional.isEmpty()) return Result.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        Dataroom dataroom = dataroomOptional.get();
        Action requiredAction;
        // A folder parent needs SHARE_FOLDER on the folder itself and a dataroom parent needs
        // SHARE_FILES on the dataroom. Any other parent kind fails as PARENT_DOES_NOT_EXIST.
        if(parentId.isFolder()) {
            Optional<Folder> optionalFolder = folders.findBy(parentId.getFolder());
            if(optionalFolder.isEmpty()) return Result.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.PARENT_DOES_NOT_EXIST));
            requiredAction = FolderAction.of(FolderActionName.SHARE_FOLDER, optionalFolder.get());
        } else if(parentId.isDataroom()) {
            requiredAction = DataroomAction.of(DataroomActionName.SHARE_FILES, dataroomId);
        } else {
            return Result.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.PARENT_DOES_NOT_EXIST));
        }
        // A present value from authorizeActions is treated as a refusal, and an empty Optional as
        // permission.
        Optional<?> userAuthorised = authorizeActions.authorizeActions(parentId, sharer, requiredAction);
        if(userAuthorised.isPresent()) return Result.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_SHARE_FILE));

        // Sizes are summed in bytes over the whole batch so the quota check covers all files at
        // once. For example, files of 100 and 250 bytes require 350 bytes, and an empty list
        // requires 0.
        ByteSize collectiveFileSize = ByteSize.from(rawFiles.stream()
                .map(RawFile::getSize)
                .map(FileSize::getSizeInByte)
                .reduce(0L, Long::sum));
        Optional<FileSharingDomainError> notEnoughSpace = ensureEnoughStorageIsLeft(collectiveFileSize, sharer, dataroom);
        if(OptionalError.hasFailed(notEnoughSpace)) return Result.fail(OptionalError.getFailure(notEnoughSpace));
        // Versioning files are built before new files, so the returned list puts them first
        // instead of following the input order. Files with an absent or KEEP_BOTH strategy go to
        // the second list, and VERSIONING ones to the first.
        List<FileWasIntendedForSharing> versioningFilesForSharing = getVersioningFilesForSharing(rawFiles, parentId, sharer, dataroom);
        List<FileWasIntendedForSharing> newIntendedFilesForSharing = getNewIntendedFilesForSharing(rawFiles, parentId, sharer, dataroom);

        // Each event is passed to files.trigger, and the returned Files form the success value in
        // the same order.
        return Result.success(Stream.concat(versioningFilesForSharing.stream(), newIntendedFilesForSharing.stream())
                .toList().stream()
                .map(files::trigger)
                .toList());
    }

    /**
     * The user quota is checked before the system quota, so when both are short the user-quota
     * error wins. For example, 350 required bytes against 300 left yields
     * NOT_ENOUGH_SPACE_LEFT_IN_USER_STORAGE_QUOTA, while exactly 350 left passes because the
     * comparison is strict.
     */
    private Optional<FileSharingDomainError> ensureEnoughStorageIsLeft(ByteSize collectiveSizeOfFilesToShare, SecutransferUserId secutransferUserId, Dataroom dataroom) {
        UserFileContentStorageUsage usage = fileContents.findStorageUsageByUser(secutransferUserId);
        long requiredSize = collectiveSizeOfFilesToShare.getSizeInByte();
        long availableSize = usage.getStorageLeft().getSizeInByte();
        if(requiredSize > availableSize) {
            log.warn("SecuRooms upload rejected for user [{}] in dataroom [{}]: user storage quota exhausted (required {} bytes, available {} bytes)",
                    secutransferUserId.getId(),
                    dataroom.getId().getId(),
                    requiredSize,
                    availableSize);
            return OptionalError.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_USER_STORAGE_QUOTA));
        }
        // The system check takes the ByteSize itself and returns only a boolean, so this log line
        // has no available figure.
        if(!fileContents.hasSystemStorageLeftFor(collectiveSizeOfFilesToShare)) {
            log.warn("SecuRooms upload rejected for user [{}] in dataroom [{}]: system storage quota exhausted (required {} bytes)",
                    secutransferUserId.getId(),
                    dataroom.getId().getId(),
                    requiredSize);
            return OptionalError.fail(FileSharingDomainError.from(FileSharingDomainErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA));
        }
        return OptionalError.success();
    }

    private List<FileWasIntendedForSharing> getNewIntendedFilesForSharing(List<RawFile> rawFiles, ParentId parentId, SecutransferUserId sharer, Dataroom dataroom) {
        // An absent strategy is handled like KEEP_BOTH, so such a file always gets a fresh version
        // set.
        Predicate<RawFile> newFilePredicate = file -> (file.getUploadStrategy().isEmpty() || file.getUploadStrategy().get().equals(UploadStrategy.KEEP_BOTH));
        return rawFiles.stream()
                .filter(newFilePredicate)
                .map(file -> createFileWasIntendedForSharingWithNewVersion(parentId, sharer, dataroom, file))
                .toList();
    }

    private List<FileWasIntendedForSharing> getVersioningFilesForSharing(List<RawFile> rawFiles, ParentId parentId, SecutransferUserId sharer, Dataroom dataroom) {
        Predicate<RawFile> versioningFilesPredicate = file -> file.getUploadStrategy().isPresent() && file.getUploadStrategy().get().equals(UploadStrategy.VERSIONING);
        return rawFiles.stream()
                .filter(versioningFilesPredicate)
                .map(file -> fileVersionInformationService.getFileVersionInformationIfLatestVersionWithNameExists(parentId, file.getName())
                        .map(fileVersionInformation -> createFileWasIntendedForSharing(file, dataroom, parentId, sharer, fileVersionInformation.fileVersionSetId(), fileVersionInformation.nextFileVersion()))
                        .orElseGet(() -> createFileWasIntendedForSharingWithNewVersion(parentId, sharer, dataroom, file)))
                .toList();
    }

    /**
     * Starts a new lineage with a freshly generated FileVersionSetId and the default FileVersion.
     */
    private FileWasIntendedForSharing createFileWasIntendedForSharingWithNewVersion(ParentId parentId, SecutransferUserId sharer, Dataroom dataroom, RawFile file) {
        return createFileWasIntendedForSharing(file, dataroom, parentId, sharer, FileVersionSetId.newVersionSetId(), FileVersion.getDefaultVersion());
    }

    private FileWasIntendedForSharing createFileWasIntendedForSharing(RawFile file, Dataroom dataroom, ParentId parentId, SecutransferUserId sharer, FileVersionSetId fileVersionSetId, FileVersion fileVersion) {
        // The transfer size is the raw byte size of the upload. The content size is derived from
        // it together with the dataroom's encryption flag, the default chunk size and AES_GCM.
        FileTransferSize fileTransferSize = FileTransferSize.from(file.getSize().getSizeInByte()).get();
        FileContentSize fileContentSize = FileContentSize.from(fileTransferSize, dataroom.isEncrypted(), ChunkSize.fromDefault(), FileEncryptionAlgorithmName.AES_GCM);
        // sharer is passed twice, in two separate argument positions of
        // FileWasIntendedForSharing.now.
        return FileWasIntendedForSharing.now(
                file.getIntendedSharingAt(),
                dataroom.getId(),
                file.getId(),
                file.getName(),
                fileContentSize,
                fileTransferSize,
                sharer,
                file.getFileSystemLastModified(),
                sharer,
                parentId,
                checkIfInChunks(dataroom),
                fileVersionSetId,
                fileVersion,
                file.getUploadSource());
    }

    /**
     * Chunked upload is tied directly to encryption: encrypted datarooms upload in chunks and
     * unencrypted ones do not.
     */
    private boolean checkIfInChunks(Dataroom dataroom) {
        return dataroom.isEncrypted();
    }
}
