/*
 * Handles the registerFileV2 GraphQL mutation, which registers a file through
 * RegisterFileV2Service and returns what the client needs to upload the content through the
 * storage API. A domain failure is rethrown as a DomainErrorException. On success, the
 * registration's file id is wrapped once as a StoredFileId, and the part-upload, complete and
 * abort paths are all built from it.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.dataroom.domain.file.application.RegisterFileV2Service;
import com.dravanix.dataroom.domain.file.model.FileRegistrationInformation;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.storage.StorageApiPaths;
import com.dravanix.storage.file.StoredFileId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@DgsComponent
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RegisterFileV2GraphQlService {

    RegisterFileV2Service registerFileV2Service;

    @DgsMutation(field = "registerFileV2")
    public RegisterFileV2GraphQlOutput registerFileV2(final RegisterFileGraphqlInput input) {
        // Unlike the V1 mutation, no upload protocol is passed here. The service returns the
        // registration information together with an upload permit and a part size.
        final Either<FilesError, RegisterFileV2Service.FileUploadRegistration> result = registerFileV2Service.register(
                input.getName(),
                input.getContentSize(),
                input.getFileSystemLastModified(),
                input.getUploadStrategy(),
                input.getUploadSource(),
                input.getParentId()
        );

        // Must run before result.get(), which throws on a failed Either.
        if (Result.hasFailed(result)) {
            throw DomainErrorException.from(Result.getFailure(result).getReason());
        }

        final RegisterFileV2Service.FileUploadRegistration registration = result.get();
        final FileRegistrationInformation registrationInformation = registration.registrationInformation();
        // The same id is used for the returned fileId and for all three storage paths, so they
        // always point at one stored file.
        final StoredFileId storedFileId = StoredFileId.from(registrationInformation.getFileId().getId());

        // Encryption is built only for encrypted registrations, and the chunk size is unwrapped
        // there without a null check, so an encrypted registration is expected to carry one. An
        // unencrypted file gets a null encryption.
        final RegisterFileV2GraphQlOutput.Encryption encryption = registrationInformation.isEncrypted()
                ? new RegisterFileV2GraphQlOutput.Encryption(
                registrationInformation.getEncryptionAlgorithm(),
                registrationInformation.getChunkSize().getSizeInByte())
                : null;

        // The permit is reduced to its token string, and the part size is the registration's byte
        // count, not the encryption chunk size.
        return new RegisterFileV2GraphQlOutput(
                storedFileId.id(),
                registration.uploadPermit().token(),
                registration.partSizeInByte(),
                encryption,
                StorageApiPaths.uploadPartPath(storedFileId),
                StorageApiPaths.completeUploadPath(storedFileId),
                StorageApiPaths.abortUploadPath(storedFileId),
                FileVersionInformationGraphQlView.from(registrationInformation.getFileVersionInformation())
        );
    }
}
