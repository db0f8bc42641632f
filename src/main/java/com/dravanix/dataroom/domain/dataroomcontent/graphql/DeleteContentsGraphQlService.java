/*
 * Exposes two GraphQL mutations that delete dataroom content for the authenticated user: all
 * children of a parent except a given set, or an explicit list of content IDs. Each resolver gets
 * the user from the fetching environment and calls DeleteContentsService. The service reports
 * failure as an Optional error. throwException then converts that error into a
 * ValidationErrorsException or a DomainErrorException, depending on its subtype. Success is
 * signalled by a plain true or by a payload wrapping true.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontent.application.DeleteContentsService;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.API;
import io.vavr.Predicates;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@DgsComponent
@AllArgsConstructor
public class DeleteContentsGraphQlService {

    private final DeleteContentsService deleteContentsService;

    /**
     * A domain error keeps only its reason in the resulting exception.
     */
    private DomainErrorException createDomainErrorException(DataroomContentDomainError domainError) {
        return DomainErrorException.from(domainError.getReason());
    }

    /**
     * A validation error is converted using its reason's error code plus the per-argument errors
     * it holds, so the client can see which input was wrong.
     */
    private ValidationErrorsException createValidationErrorsException(DataroomContentValidationError validationError) {
        return ValidationErrorsException.from(
            validationError.getReason().getErrorCode(),
            validationError.getArgumentRelatedValidationErrors()
        );
    }

    @DgsMutation(field = "deleteAllContentsFromParent")
    public boolean deleteAllContentsOfParent(
        DgsDataFetchingEnvironment dataFetchingEnvironment,
        @InputArgument(name = "parentId") @NonNull String parentId,
        @InputArgument(name = "exceptContentIds") List<String> exceptContentIds
    ) {
        SecutransferUser secutransferUser = CurrentlyAuthenticatedGraphQlUser.from(dataFetchingEnvironment);
        // A missing exceptContentIds list is replaced by an empty list, so every child of the
        // parent that the service deletes is a candidate; the parentId string is parsed to a UUID
        // before the call.
        Optional<DataroomContentError> optionalError =
            deleteContentsService.deleteAllContentsForParentForWhichIhaveAccess(
                Optional.ofNullable(exceptContentIds).orElse(List.of()),
                secutransferUser,
                UUID.fromString(parentId)
            );

        // The method returns true only when the service reported no error; otherwise
        // throwException always throws, so the return is never reached.
        if (OptionalError.hasFailed(optionalError)) {
            throwException(OptionalError.getFailure(optionalError));
        }

        return true;
    }

    @DgsMutation(field = "deleteContents")
    public DeleteContentsPayloadGraphQlView deleteContents(
        DgsDataFetchingEnvironment dataFetchingEnvironment,
        @InputArgument(name = "contentIds") @NonNull List<String> contentIds
    ) {
        // Content IDs go to the service as raw strings; no UUID parsing happens in this resolver.
        SecutransferUser secutransferUser = CurrentlyAuthenticatedGraphQlUser.from(dataFetchingEnvironment);
        Optional<DataroomContentError> optionalError =
            deleteContentsService.deleteContentsForWhichIHaveAccess(
                contentIds, secutransferUser
            );

        if (OptionalError.hasFailed(optionalError)) {
            throwException(OptionalError.getFailure(optionalError));
        }

        // Unlike deleteAllContentsFromParent, this mutation answers with a payload object rather
        // than a bare boolean.
        return DeleteContentsPayloadGraphQlView.from(true);
    }

    /**
     * The vavr Match picks the exception by runtime type, and the result is thrown here; an error
     * that is neither subtype makes Match itself throw a MatchError.
     */
    private void throwException(DataroomContentError error) {
        throw API.Match(error).of(
            API.Case(API.$(Predicates.instanceOf(DataroomContentValidationError.class)), this::createValidationErrorsException),
            API.Case(API.$(Predicates.instanceOf(DataroomContentDomainError.class)), this::createDomainErrorException)
        );
    }
}
