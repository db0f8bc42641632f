/*
 * Registers a file for upload protocol V2 and opens a matching storage upload in one transaction.
 * The registration itself is delegated to RegisterFileService, and its failure is returned
 * unchanged. A registration that carries an encryption algorithm is then rejected unless a release
 * flag is on. Otherwise Storage is asked to initiate an upload sized to the registered transfer
 * size. The caller receives the registration together with the storage permit and the part size to
 * use for the upload.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.file.model.FileRegistrationInformation;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.storage.Storage;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.file.StoredFileId;
import com.dravanix.storage.upload.InitiatedUpload;
import com.dravanix.storage.upload.UploadPermit;

import io.vavr.control.Either;

import java.time.Duration;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.dravanix.dataroom.domain.file.model.UploadProtocol.V2;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.RESUMABLE_UPLOAD_NOT_SUPPORTED_FOR_ENCRYPTED_DATAROOMS;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;
import static java.util.Objects.nonNull;

@Service
@AllArgsConstructor
public class RegisterFileV2Service {

    /**
     * Lifetime handed to Storage for every upload this service initiates, so a permit stays usable
     * for two days.
     */
    public static final Duration UPLOAD_VALIDITY = Duration.ofDays(2);

    private final RegisterFileService registerFileService;
    private final Storage storage;
    private final ReleaseFlagResolver releaseFlagResolver;

    /**
     * Registration and upload initiation share this transaction; the storage failure below is
     * thrown as an unchecked IllegalStateException, so under Spring's default rules the
     * registration is rolled back with it.
     */
    @Transactional
    public Either<FilesError, FileUploadRegistration> register(
            String fileName,
            long fileSize,
            long fileSystemLastModified,
            UploadStrategy uploadStrategy,
            UploadSource uploadSource,
            UUID parentId
    ) {
        var registerFileResult = registerFileService.register(
                fileName,
                fileSize,
                fileSystemLastModified,
                uploadStrategy,
                uploadSource,
                parentId,
                V2
        );
        // A failed registration returns early, before the flag check, so no storage upload is ever
        // initiated for it.
        if (hasFailed(registerFileResult)) {
            return fail(getFailure(registerFileResult));
        }
        FileRegistrationInformation registrationInformation = registerFileResult.get();

        // This case throws a DomainErrorException instead of returning a FilesError, so callers
        // see it as an exception rather than as a Left value.
        if (nonNull(registrationInformation.getEncryptionAlgorithm())
                && !releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.uploadEncryptedViaStorage.enabled")) {
            throw DomainErrorException.from(RESUMABLE_UPLOAD_NOT_SUPPORTED_FOR_ENCRYPTED_DATAROOMS);
        }

        FileId fileId = registrationInformation.getFileId();
        // The upload is sized from the registration's transfer size, not from the fileSize
        // argument, and FileSize.from(...).get() relies on that size being valid; any storage
        // error is turned into an IllegalStateException naming the file id.
        InitiatedUpload initiatedUpload = storage
                .initiateUpload(
                        StoredFileId.from(fileId.getId()),
                        OwningContext.SECUROOMS,
                        FileSize.from(registrationInformation.getTransferSize().getSizeInByte()).get(),
                        UPLOAD_VALIDITY
                ).getOrElseThrow(uploadError -> new IllegalStateException(
                        "initiating upload for file id [%s] failed: %s".formatted(fileId.getId(), uploadError)
                ));
        // The client needs the permit and partSizeInByte to send the content in parts against the
        // initiated upload.
        return success(
                new FileUploadRegistration(
                        registrationInformation,
                        initiatedUpload.permit(),
                        initiatedUpload.partSizeInByte()
                )
        );
    }

    public record FileUploadRegistration(
            FileRegistrationInformation registrationInformation,
            UploadPermit uploadPermit,
            long partSizeInByte
    ) {
    }
}
