/*
 * Exposes two GraphQL mutations that move dataroom content under a new parent for the
 * authenticated user: all children of an old parent except a given set, or an explicit list of
 * content IDs. Each resolver parses the string IDs into UUIDs first and reports unparsable input
 * as a ValidationErrorsException with an INVALID code. It then delegates to MoveContentService. An
 * error in the service's Optional result is mapped by runtime type to a validation or a domain
 * exception. Success returns true.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontent.application.MoveContentService;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationErrorCode;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.ValidationErrorCode;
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
public class MoveContentGraphQlService {

    private final MoveContentService moveContentService;

    /**
     * A domain error keeps only its reason in the resulting exception.
     */
    private DomainErrorException createDomainErrorException(DataroomContentDomainError domainError) {
        return DomainErrorException.from(domainError.getReason());
    }

    /**
     * A validation error is converted using its reason's error code plus its per-argument errors.
     */
    private ValidationErrorsException createValidationErrorsException(DataroomContentValidationError validationError) {
        return ValidationErrorsException.from(
            validationError.getReason().getErrorCode(),
            validationError.getArgumentRelatedValidationErrors()
        );
    }

    @DgsMutation(field = "moveAllContentsFromParent")
    public boolean moveAllContentsFromParent(
        DgsDataFetchingEnvironment dataFetchingEnvironment,
        @InputArgument(name = "oldParentId") @NonNull String parentId,
        @InputArgument(name = "exceptContentIds") List<String> exceptContentIds,
        @InputArgument(name = "newParentId") @NonNull String newParentId
    ) {
        UUID convertedParentId;
        UUID convertedNewParentId;

        // Both IDs are parsed in one try block, so a malformed oldParentId or newParentId gives
        // the same error on the PARENT_ID argument; the variables are definitely assigned
        // afterwards only because the catch always throws.
        try {

            convertedParentId = UUID.fromString(parentId);
            convertedNewParentId = UUID.fromString(newParentId);

        } catch (IllegalArgumentException e) {

            throw createValidationErrorsException(
                DataroomContentValidationError.from(
                    DataroomContentValidationErrorCode.PARENTID_VALIDATION_ERROR,
                    DefaultArgumentNameCode.PARENT_ID,
                    ValidationErrorCode.INVALID
                )
            );
        }
        // The user is resolved only after both IDs parsed, so malformed input is rejected without
        // looking up the caller.
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dataFetchingEnvironment);

        // A null exceptContentIds is replaced by an empty list, so no child of the old parent is
        // excluded by the caller.
        Optional<DataroomContentError> optionalError =
            moveContentService.moveAllContentsForParentForWhichIhaveAccess(
                Optional.ofNullable(exceptContentIds).orElse(List.of()),
                user,
                convertedParentId,
                convertedNewParentId
            );

        if (OptionalError.hasFailed(optionalError)) {
            throwException(OptionalError.getFailure(optionalError));
        }

        return true;
    }

    @DgsMutation(field = "moveContents")
    public boolean moveContents(
        DgsDataFetchingEnvironment dataFetchingEnvironment,
        @InputArgument(name = "contentIds") @NonNull List<String> contentIds,
        @InputArgument(name = "newParentId") @NonNull String newParentId
    ) {
        // Here the user is resolved before any parsing, unlike moveAllContentsFromParent.
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dataFetchingEnvironment);

        UUID convertedNewParentId;
        List<UUID> convertedContentIds;
        // The new parent ID is parsed first; if it is malformed, the content IDs are never checked
        // and only the PARENT_ID error is reported.
        try {

            convertedNewParentId = UUID.fromString(newParentId);

        } catch (IllegalArgumentException e) {

            throw createValidationErrorsException(
                DataroomContentValidationError.from(
                    DataroomContentValidationErrorCode.PARENTID_VALIDATION_ERROR,
                    DefaultArgumentNameCode.PARENT_ID,
                    ValidationErrorCode.INVALID
                )
            );
        }
        try {

            // The whole list is parsed in one pass; a single bad entry rejects the request. A null
            // element makes UUID.fromString throw NullPointerException, which the catch also
            // reports as an INVALID CONTENT_IDS error. For example, ["abc"] fails with that error,
            // while [] parses to an empty list and is passed on to the service.
            convertedContentIds = contentIds.stream().map(UUID::fromString).toList();

        } catch (IllegalArgumentException | NullPointerException exception) {

            throw createValidationErrorsException(
                DataroomContentValidationError.from(
                    DataroomContentValidationErrorCode.CONTENTID_VALIDATION_ERROR,
                    DefaultArgumentNameCode.CONTENT_IDS,
                    ValidationErrorCode.INVALID
                )
            );
        }

        Optional<DataroomContentError> optionalError = moveContentService.moveContentsToParentIdForWhichIHaveAccess(
            convertedContentIds, convertedNewParentId, user
        );

        // throwException always throws, so true is returned only when the service reported no
        // error.
        if (OptionalError.hasFailed(optionalError)) {
            throwException(OptionalError.getFailure(optionalError));
        }

        return true;
    }

    /**
     * The vavr Match selects the exception by runtime type, and the result is thrown here; an
     * error of any other DataroomContentError subtype makes Match throw a MatchError instead.
     */
    private void throwException(DataroomContentError error) {
        throw API.Match(error).of(
            API.Case(API.$(Predicates.instanceOf(DataroomContentValidationError.class)), this::createValidationErrorsException),
            API.Case(API.$(Predicates.instanceOf(DataroomContentDomainError.class)), this::createDomainErrorException)
        );
    }
}
