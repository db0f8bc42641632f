/*
 * Answers the collidingFileNames GraphQL query. It takes the authenticated user from the request
 * environment and asks FileNameCollisionFinder which of the supplied names clash inside the given
 * parent, then returns that set. A failed lookup is never turned into an empty set: it becomes a
 * FileSharingValidationError tagged as an invalid file argument and is thrown as a
 * ValidationErrorsException.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.file.application.FileNameCollisionFinder;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationError;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class FindCollidingFileNamesGraphQlService {

    private final FileNameCollisionFinder fileNameCollisionFinder;

    @DgsQuery(field = "collidingFileNames")
    public Set<String> getCollidingFileNames(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                             @InputArgument(name = "parentId") final UUID parentId,
                                             @InputArgument(name = "fileNames") final List<String> fileNames) {
        final SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // getOrElseThrow returns the success set as is; on failure only the error's reason is kept
        // and paired with the FILE argument and the INVALID code before being thrown.
        return fileNameCollisionFinder.findCollidingFileNames(parentId, fileNames, user.getId())
                .getOrElseThrow((e) -> createValidationErrorsException(FileSharingValidationError.from(e.getReason(),
                        DefaultArgumentNameCode.FILE, ValidationErrorCode.INVALID)));
    }

    /**
     * Carries the reason's error code and the argument-level errors into a single exception, so
     * the client sees which argument failed.
     */
    private ValidationErrorsException createValidationErrorsException(final FileSharingValidationError error) {
        return ValidationErrorsException.from(error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
    }
}
