/*
 * Handles the V2 rename mutation for a dataroom content item. The caller-supplied content type
 * selects either RenameFileService or RenameFolderService, and the renamed entity is returned as a
 * DataroomContentItemGraphQlView. Each service returns an Either. Its failure side is turned into
 * a ValidationErrorsException or a DomainErrorException by a type-specific Match, so file errors
 * and folder errors are kept apart. No user is read from the request here; the services receive
 * only the ID and the new name.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.application.RenameFileService;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.folder.application.RenameFolderService;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderValidationError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.API;
import io.vavr.Predicates;
import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class RenameContentV2GraphqlService {

  private final RenameFileService renameFileService;

  private final RenameFolderService renameFolderService;

  /**
   * The branch is chosen from the contentType argument alone; the resolver does not check the
   * stored item's type against it.
   */
  @DgsMutation(field = "renameContentOnWhichIHaveAccessV2")
  public DataroomContentItemGraphQlView renameContentOnWhichIHaveAccess(
      @InputArgument(value = "contentId") UUID contentUuid,
      @InputArgument(value = "newContentName") String newContentName,
      @InputArgument(value = "contentType") DataroomContentType contentType
  ) {
    if (contentType == DataroomContentType.FILE) {
      Either<FilesError, File> response = renameFileService.renameFileIfAuthorized(
          contentUuid,
          newContentName
      );

      // throwFileException always throws on failure, so response.get() below is reached only with
      // a renamed File.
      if (Result.hasFailed(response)) {
        throwFileException(Result.getFailure(response));
      }
      return DataroomContentItemGraphQlView.from(response.get());
    } else if (contentType == DataroomContentType.FOLDER) {
      Either<FolderError, Folder> response = renameFolderService.renameFolderIfAuthorized(
          contentUuid,
          newContentName
      );

      // Same pattern as the file branch: failure always throws, so get() yields the renamed
      // Folder.
      if (Result.hasFailed(response)) {
        throwFolderException(Result.getFailure(response));
      }
      return DataroomContentItemGraphQlView.from(response.get());
    }
    // A content type that is neither FILE nor FOLDER, including a null one, performs no rename and
    // makes the mutation return null.
    return null;
  }

  /**
   * Folder errors are matched by runtime type; a FolderError that is neither a validation nor a
   * domain error makes the vavr Match throw a MatchError.
   */
  private void throwFolderException(FolderError error) {
    throw API.Match(error).of(
        API.Case(API.$(Predicates.instanceOf(FolderValidationError.class)), this::createFolderValidationErrorsException),
        API.Case(API.$(Predicates.instanceOf(FolderDomainError.class)), this::createFolderDomainErrorException)
    );
  }

  /**
   * Same dispatch for file errors, using the file-specific error subtypes and converters.
   */
  private void throwFileException(FilesError error) {
    throw API.Match(error).of(
        API.Case(API.$(Predicates.instanceOf(FilesValidationError.class)), this::createFileValidationErrorsException),
        API.Case(API.$(Predicates.instanceOf(FileDomainError.class)), this::createFileDomainErrorException)
    );
  }

  /**
   * A folder validation error is converted using its reason's error code and its per-argument
   * errors.
   */
  private ValidationErrorsException createFolderValidationErrorsException(FolderValidationError validationError) {
    return ValidationErrorsException.from(
        validationError.getReason().getErrorCode(),
        validationError.getArgumentRelatedValidationErrors()
    );
  }

  /**
   * A folder domain error keeps only its reason.
   */
  private DomainErrorException createFolderDomainErrorException(FolderDomainError domainError) {
    return DomainErrorException.from(domainError.getReason());
  }

  /**
   * File validation errors are converted the same way as folder ones, from the error code and the
   * argument-related errors.
   */
  private ValidationErrorsException createFileValidationErrorsException(FilesValidationError validationError) {
    return ValidationErrorsException.from(
        validationError.getReason().getErrorCode(),
        validationError.getArgumentRelatedValidationErrors()
    );
  }

  /**
   * A file domain error keeps only its reason.
   */
  private DomainErrorException createFileDomainErrorException(FileDomainError domainError) {
    return DomainErrorException.from(domainError.getReason());
  }
}
