/*
 * Exposes the createFolder GraphQL mutation. It reads the authenticated user from the fetching
 * environment and passes the name, parent id and user to CreateFolderService. A successful Either
 * becomes a content item view, and a failure is thrown as an exception chosen by the error's
 * subtype. Validation errors carry the reason's error code plus per-argument errors, while domain
 * errors carry only the reason.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.folder.application.CreateFolderService;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderValidationError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.API;
import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class CreateFolderGraphQlService {
  private final CreateFolderService createFolder;

  @DgsMutation
  public DataroomContentItemGraphQlView createFolder(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument("name") String name,
      @InputArgument("parentId") String parentId) {
    final var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

    // The service reports failure as a Left value rather than by throwing, so the caller must
    // check the result before calling get().
    Either<FolderError, Folder> result = createFolder.createFolder(name, parentId, user);

    if (Result.hasFailed(result)) {
      // throwException never returns normally, so result.get() below is only reached for a
      // successful result.
      throwException(Result.getFailure(result));
    }

    return DataroomContentItemGraphQlView.from(result.get());
  }

  private void throwException(FolderError error) {
    // The first matching Case builds the exception that is then thrown; an error of neither
    // subtype makes vavr's Match throw its own MatchError.
    throw API.Match(error)
        .<RuntimeException>of(
            Case($(instanceOf(FolderValidationError.class)), this::createValidationErrorsException),
            Case($(instanceOf(FolderDomainError.class)), this::createDomainErrorException));
  }

  private ValidationErrorsException createValidationErrorsException(FolderValidationError error) {
    return ValidationErrorsException.from(
        error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
  }

  private DomainErrorException createDomainErrorException(FolderDomainError error) {
    return DomainErrorException.from(error.getReason());
  }
}
