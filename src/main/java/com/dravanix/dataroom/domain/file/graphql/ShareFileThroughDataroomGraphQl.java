/*
 * Exposes file sharing to the GraphQL layer: shareFiles checks the parent id, converts each input
 * with ShareFileGraphqlInput.from, passes the list to ShareFileThroughDataroom and maps the shared
 * items to DataroomContentItemGraphQlView. Failures from either step are not returned but thrown
 * as RuntimeExceptions, so callers only ever get a list on success.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.application.ShareFileThroughDataroom;
import com.dravanix.dataroom.domain.file.model.FileSharingDomainError;
import com.dravanix.dataroom.domain.file.model.FileSharingError;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationError;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationErrorCode;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

@RequiredArgsConstructor
@Deprecated
@Service
public class ShareFileThroughDataroomGraphQl {

    private final ShareFileThroughDataroom shareFileThroughDataroom;
    /**
     * Resolves and validates the raw parentId string before it is turned into a parent id for
     * sharing.
     */
    private final ValidatedParentResolver parentResolver;

    private DomainErrorException createDomainErrorException(FileSharingDomainError domainError) {
        return DomainErrorException.from(domainError.getReason());
    }

    private ValidationErrorsException createValidationErrorsException(FileSharingValidationError error) {
        return ValidationErrorsException.from(error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
    }

    public List<DataroomContentItemGraphQlView> shareFiles(@NonNull Collection<ShareFileGraphqlInput> filesToShare, @NonNull String parentId) {
        // An unresolvable parent id is reported as a validation error with INVALID_PARENT_ID,
        // carrying the resolver's failure as details, before any sharing is attempted.
        var parentEither = parentResolver.getParentEither(parentId);
        if (hasFailed(parentEither)) {
            throw ValidationErrorsException.from(FileSharingValidationErrorCode.INVALID_PARENT_ID.getErrorCode(), getFailure(parentEither));
        }
        var parent = parentEither.get();
        var filesSharedThroughDataroomEither = shareFileThroughDataroom.shareFilesThroughDataroom(filesToShare.stream().map(ShareFileGraphqlInput::from).toList(), parent.asParentId());
        // throwException always throws, so on failure control never reaches the mapping below.
        if (hasFailed(filesSharedThroughDataroomEither))
            throwException(getFailure(filesSharedThroughDataroomEither));
        return getSuccess(filesSharedThroughDataroomEither).stream().map(DataroomContentItemGraphQlView::from).toList();
    }

    /**
     * Chooses the exception by error subtype: validation errors keep their error code and
     * argument-related errors, while domain errors keep only their reason. An error of neither
     * subtype makes Vavr's Match throw a MatchError instead.
     */
    private void throwException(FileSharingError error) {
        throw (RuntimeException)Match(error)
                .of(Case($(instanceOf(FileSharingValidationError.class)), this::createValidationErrorsException),
                        Case($(instanceOf(FileSharingDomainError.class)), this::createDomainErrorException)
                );
    }
}
