/*
 * Handles the registerFile GraphQL mutation for the first upload protocol. The input fields go
 * unchanged to RegisterFileService, a failed Either is rethrown as a DomainErrorException, and a
 * successful registration is flattened into RegisterFileGraphqlOutput, with nested ids and sizes
 * unwrapped to plain values.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.dataroom.domain.file.application.RegisterFileService;
import com.dravanix.dataroom.domain.file.model.FileRegistrationInformation;
import com.dravanix.dataroom.domain.file.model.UploadProtocol;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;

import io.vavr.control.Either;

@DgsComponent
public class RegisterFileGraphQLService {

    private final RegisterFileService registerFileService;

    public RegisterFileGraphQLService(final RegisterFileService registerFileService) {
        this.registerFileService = registerFileService;
    }

    @DgsMutation(field = "registerFile")
    public RegisterFileGraphqlOutput registerFile(final RegisterFileGraphqlInput input) {
        // The protocol is fixed to V1 here, while registerFileV2 uses a separate service that
        // takes no protocol argument.
        final Either<FilesError, FileRegistrationInformation> result = registerFileService.register(
                input.getName(),
                input.getContentSize(),
                input.getFileSystemLastModified(),
                input.getUploadStrategy(),
                input.getUploadSource(),
                input.getParentId(),
                UploadProtocol.V1
        );

        // This check must stay before result.get(), because get on a failed vavr Either throws
        // instead of returning a value.
        if (Result.hasFailed(result)) {
            throw DomainErrorException.from(Result.getFailure(result).getReason());
        }

        final FileRegistrationInformation registrationInformation = result.get();
        // The chunk size may be null, and it is then passed on as null rather than dereferenced;
        // otherwise it is reduced to its byte count, so the output field has to be a boxed Long.
        final Long chunkSize = registrationInformation.getChunkSize() == null ? null : registrationInformation.getChunkSize().getSizeInByte();
        return RegisterFileGraphqlOutput.from(
                registrationInformation.getFileId().getId(),
                registrationInformation.isEncrypted(),
                registrationInformation.getEncryptionAlgorithm(),
                registrationInformation.isChunked(),
                chunkSize,
                FileVersionInformationGraphQlView.from(registrationInformation.getFileVersionInformation())
        );
    }
}
