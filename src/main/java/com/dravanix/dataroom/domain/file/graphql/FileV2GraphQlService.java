/*
 * Serves the fileV2 GraphQL query. It resolves the current user, looks up the file only if that
 * user is authorized, and maps it to a FileGraphQlView. A failed lookup is turned into an
 * exception that matches the error subtype.
 */
package com.dravanix.dataroom.domain.file.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class FileV2GraphQlService {

    private final FindFile findFile;

    @DgsQuery(field = "fileV2")
    public FileGraphQlView file(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                @InputArgument(name = "id") UUID id) {
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // The authorization check happens inside findIfAuthorized; the Either's left side holds
        // the reason for refusal or absence.
        Either<FilesError, File> fileOrError = findFile.findIfAuthorized(id, user.getId());
        // throwException always throws, so execution only continues past this block when the
        // lookup succeeded.
        if(Result.hasFailed(fileOrError)){
            throwException(Result.getFailure(fileOrError));
        }
        File file = fileOrError.get();
        // asUser is false here, so the query's sharedAt is always 0.
        return FileGraphQlView.from(file, false);
    }

    private void throwException(FilesError filesError){
        // Validation failures become ValidationErrorsException carrying the error code and
        // argument errors; domain failures become DomainErrorException. Any other FilesError
        // subtype matches no case, and vavr's Match throws MatchError instead.
        throw (RuntimeException) Match(filesError).of(
                Case($(instanceOf(FilesValidationError.class)), this::createValidationErrorsException),
                Case($(instanceOf(FileDomainError.class)), this::createDomainErrorException));
    }

    private ValidationErrorsException createValidationErrorsException(FilesValidationError filesValidationError){
        return ValidationErrorsException.from(
                filesValidationError.getReason().getErrorCode(),
                filesValidationError.getArgumentRelatedValidationErrors());
    }

    private DomainErrorException createDomainErrorException(FileDomainError fileDomainError){
        return DomainErrorException.from(fileDomainError.getReason());
    }
}
