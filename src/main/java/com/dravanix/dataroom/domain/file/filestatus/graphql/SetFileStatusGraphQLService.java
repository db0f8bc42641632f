/*
 * Exposes the setFileStatus GraphQL mutation. It reads the authenticated user from the request,
 * checks that a status was given, and delegates to SetFileStatusService. Errors are reported as
 * exceptions, a validation error for a missing status and a domain error for a failed update. On
 * success it returns the new status.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.file.filestatus.application.SetFileStatusService;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusError;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusInformation;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@DgsComponent
@AllArgsConstructor
public class SetFileStatusGraphQLService {

    private final SetFileStatusService setFileStatusService;

    /**
     * The whole mutation runs in one transaction, so the status change and the domain event
     * publishing happen inside it.
     */
    @Transactional
    @DgsMutation
    public FileStatusGraphQlView setFileStatus(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                               @InputArgument FileId fileId,
                                               @InputArgument FileStatusInput status) {
        // The user is resolved before validation, so every call reads the authenticated user even
        // when the status is missing.
        var currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        var fileStatus = status.getStatus();
        // A missing status is reported as a BLANK validation error on the status argument, and the
        // service is never called.
        if (fileStatus == null)
            throw ValidationErrorsException.from("Could not set file status!",
                    ArgumentRelatedValidationErrors.from(() -> "status", ValidationErrorCode.BLANK));

        Either<FileStatusError, FileStatusInformation> result = setFileStatusService.set(fileId, fileStatus, currentlyAuthenticatedUser);
        if (Result.hasFailed(result))
            throw DomainErrorException.from(result.getLeft());

        // The view uses the status reported back by the service.
        return new FileStatusGraphQlView(result.get().status());
    }

}
