/*
 * Registers a new file for sharing in a dataroom root or in one of its folders, stopping at the
 * first failure. The steps run in a fixed order: authorization on the parent, user and system
 * storage checks against the transfer size, version assignment, then building the sharing event on
 * the parent and persisting it through Files. Failures come back as the left side of an Either.
 * Success returns registration information about encryption, chunking, transfer size and version.
 * The injected collaborators are final fields, and no state is kept between calls.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.filecontent.model.ByteSize;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.UserFileContentStorageUsage;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Log4j2
public class RegisterFile {

    Folders folders;
    AuthorizeActions authorizeActions;
    FileContents fileContents;
    /**
     * Receives the final sharing event and returns the file state it produces.
     */
    Files files;
    FileVersionInformationService fileVersionInformationService;

    /**
     * Picks the action by parent kind. Sharing into a folder needs the folder to exist and checks
     * SHARE_FOLDER on it, and sharing into the dataroom root checks SHARE_FILES. Any other parent
     * kind counts as a missing parent. Every authorization error is replaced by the single
     * USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE code, so the underlying cause is not passed on.
     */
    private Optional<FilesError> checkAuthorization(SecutransferUserId sharer, ParentId parentId) {
        final Action action;

        if (parentId.isFolder()) {
            final Optional<Folder> foundParentFolder = folders.findBy(parentId.getFolder());
            if (foundParentFolder.isEmpty()) {
                return Optional.of(FileDomainError.from(FileSharingDomainErrorCode.PARENT_DOES_NOT_EXIST));
            }
            action = FolderAction.of(FolderActionName.SHARE_FOLDER, foundParentFolder.get());
        } else if (parentId.isDataroom()) {
            action = DataroomAction.of(DataroomActionName.SHARE_FILES, parentId.getDataroom());
        } else {
            return Optional.of(FileDomainError.from(FileSharingDomainErrorCode.PARENT_DOES_NOT_EXIST));
        }

        return authorizeActions
                .authorizeActions(parentId, sharer, action)
                .map(error -> FileDomainError.from(FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE));
    }

    /**
     * Checks the user's remaining quota first and the system-wide storage second, and returns the
     * first failure; the dataroom is used only for log context. Example: a 12,000-byte transfer
     * against 10,000 bytes left fails with the user-quota error, and system storage is never
     * consulted.
     */
    Optional<FilesError> ensureEnoughStorageIsLeft(SecutransferUserId sharer, Dataroom dataroom, FileTransferSize fileSize) {
        final UserFileContentStorageUsage usage = fileContents.findStorageUsageByUser(sharer);
        final long requiredBytes = fileSize.getSizeInByte();
        final long availableUserBytes = usage.getStorageLeft().getSizeInByte();
        if (requiredBytes > availableUserBytes) {
            log.warn("SecuRooms upload rejected for user [{}] in dataroom [{}]: user storage quota exhausted (required {} bytes, available {} bytes)",
                    sharer.getId(), dataroom.getId().getId(), requiredBytes, availableUserBytes);
            return Optional.of(FileDomainError.from(FilesErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_USER_STORAGE_QUOTA));
        }
        if (!fileContents.hasSystemStorageLeftFor(ByteSize.from(requiredBytes))) {
            log.warn("SecuRooms upload rejected for user [{}] in dataroom [{}]: system storage quota exhausted (required {} bytes)",
                    sharer.getId(), dataroom.getId().getId(), requiredBytes);
            return Optional.of(FileDomainError.from(FilesErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA));
        }
        return Optional.empty();
    }

    @SuppressWarnings({"squid:S107"})
    public Either<FilesError, FileRegistrationInformation> register(
            SecutransferUserId sharer,
            Dataroom dataroom,
            ParentId parentId,
            FileSystemCompatibleName name,
            FileContentSize fileContentSize,
            UniformPreciseTime lastModified,
            UniformPreciseTime registeredAt,
            UploadStrategy uploadStrategy,
            UploadSource uploadSource,
            FileEncryptionAlgorithmName fileEncryptionAlgorithmName,
            UploadProtocol uploadProtocol
    ) {
        // Authorization runs first, so unauthorized calls never reach the storage lookups.
        final Optional<FilesError> maybeError = checkAuthorization(sharer, parentId);
        if (maybeError.isPresent()) {
            return Result.fail(maybeError.get());
        }

        // Encryption follows the dataroom, not the caller. For an unencrypted dataroom, both the
        // chunk size and the algorithm become null and the caller's algorithm is ignored.
        final boolean fileIsEncrypted = dataroom.isEncrypted();
        final ChunkSize chunkSizeValue = fileIsEncrypted ? ChunkSize.fromDefault() : null;
        final FileEncryptionAlgorithmName fileEncryptionAlgorithmName1 = fileIsEncrypted ? fileEncryptionAlgorithmName : null;
        final FileTransferSize overallTransferSize = FileTransferSize.from(fileContentSize, fileIsEncrypted, chunkSizeValue, fileEncryptionAlgorithmName1);

        // The quota check uses the transfer size built from the content size, encryption flag,
        // chunk size and algorithm, not the raw content size.
        final Optional<FilesError> maybeStorageFullError = ensureEnoughStorageIsLeft(sharer, dataroom, overallTransferSize);
        if (maybeStorageFullError.isPresent()) {
            return Result.fail(maybeStorageFullError.get());
        }

        final FileVersionSetId fileVersionSetId;
        final FileVersion fileVersion;
        // VERSIONING falls through to the default branch when no latest file with this name exists
        // under the parent, so that upload starts a fresh version set at the default version.
        // Every other strategy always starts a fresh set.
        switch (uploadStrategy) {
            case VERSIONING:
                final Optional<FileVersionInformation> maybeFileVersionSetInfo = fileVersionInformationService.getFileVersionInformationIfLatestVersionWithNameExists(parentId, name);
                if (maybeFileVersionSetInfo.isPresent()) {
                    fileVersionSetId = maybeFileVersionSetInfo.get().fileVersionSetId();
                    fileVersion = maybeFileVersionSetInfo.get().nextFileVersion();
                    break;
                }
            default:
                fileVersionSetId = FileVersionSetId.newVersionSetId();
                fileVersion = FileVersion.getDefaultVersion();
                break;
        }
        // Validates the version set id and version pair; a rejection is reported as
        // FILE_VERSION_ERROR carrying the validation details.
        final Either<ArgumentRelatedValidationErrors, FileVersionInformation> maybeFileVersionTriplet = FileVersionInformation.from(fileVersionSetId, fileVersion);
        if (Result.hasFailed(maybeFileVersionTriplet)) {
            return Result.fail(FilesValidationError.from(FilesErrorCode.FILE_VERSION_ERROR, maybeFileVersionTriplet.getLeft()));
        }

        // The file id is a fresh random UUID, generated only after all checks have passed.
        final FileId fileId = FileId.from(UUID.randomUUID());
        final FileRegistrationInformation fileRegistrationInformation = FileRegistrationInformation.from(
                fileId, fileIsEncrypted, fileEncryptionAlgorithmName1, fileIsEncrypted, chunkSizeValue, overallTransferSize, Result.getSuccess(maybeFileVersionTriplet)
        );

        // The chunk size is only passed on for encrypted uploads using protocol V2.
        final ChunkSize effectiveChunkSize = (fileIsEncrypted && uploadProtocol == UploadProtocol.V2)
                ? chunkSizeValue
                : null;

        // The folder is looked up again here, so a folder that is gone by now still yields
        // PARENT_DOES_NOT_EXIST. Any parent that is not a folder is handed to the dataroom.
        final Either<FilesError, FileEvent> maybeEvent;
        if (parentId.isFolder()) {
            final Optional<Folder> maybeFolder = folders.findBy(parentId.getFolder());
            if (maybeFolder.isEmpty()) {
                return Result.fail(FileDomainError.from(FileSharingDomainErrorCode.PARENT_DOES_NOT_EXIST));
            }
            maybeEvent = Either.narrow(maybeFolder.get()
                    .intentFileForSharing(registeredAt, fileId, name, fileContentSize, overallTransferSize, sharer, lastModified, fileRegistrationInformation.isChunked(),
                            fileVersionSetId, fileVersion, uploadSource, parentId, uploadProtocol, effectiveChunkSize));
        } else {
            maybeEvent = Either.narrow(dataroom.intentFileForSharing(registeredAt, fileId, name, fileContentSize, overallTransferSize, sharer, lastModified, fileRegistrationInformation.isChunked(),
                    fileVersionSetId, fileVersion, uploadSource, parentId, uploadProtocol, effectiveChunkSize));
        }
        // A rejection from the parent folder or dataroom is returned unchanged.
        if (Result.hasFailed(maybeEvent)) {
            return Result.fail(Result.getFailure(maybeEvent));
        }

        // Only a resulting FileIntendedForSharing state counts as success; any other state becomes
        // COULD_NOT_REGISTER.
        final File event = files.trigger(maybeEvent.get());
        if (event instanceof FileIntendedForSharing) {
            return Result.success(fileRegistrationInformation);
        }
        return Result.fail(FileDomainError.from(FilesErrorCode.COULD_NOT_REGISTER));
    }
}
