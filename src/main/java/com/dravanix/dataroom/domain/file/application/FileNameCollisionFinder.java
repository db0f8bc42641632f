/*
 * Reports which of the given file names already exist under a parent folder or dataroom. Before
 * that it checks that the parent is valid and that the caller may share files into it. The parent
 * UUID is resolved first and authorization is checked next; either failure returns an
 * INVALID_PARENT_ID error as the Left. Names that fail file-system name validation are dropped,
 * duplicates are merged, and each remaining name is checked once against existing content. The
 * Right holds the colliding names in their validated form.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationError;
import com.dravanix.dataroom.domain.file.model.FileSharingValidationErrorCode;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FileNameCollisionFinder {
  /**
   * Used when the parent resolves but the caller may not share into it, so an inaccessible parent
   * is reported as a nonexistent id rather than as an authorization failure.
   */
  private static final ArgumentRelatedValidationErrors PARENT_NOT_ACCESSIBLE_ERROR = ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.DOES_NOT_EXIST);

  private final ValidatedParentIdResolver parentIdResolver;
  private final AuthorizeActions authorizeActions;
  private final Folders folders;
  private final DetectDataroomContentCollision detectDataroomContentCollision;

  /**
   * The result is Right even when nothing collides or fileNames is empty, in which case the set is
   * empty. Example: a.txt, a.txt and b.txt, with only a.txt present under the parent, give
   * {a.txt}, checked once.
   */
  public Either<FileSharingValidationError, Set<String>> findCollidingFileNames(
      final UUID parentUUID,
      final List<String> fileNames,
      final SecutransferUserId callingUserId
  ) {
    final Either<ArgumentRelatedValidationErrors, ParentId> parentIdEither = parentIdResolver.getParentIdEither(parentUUID);
    if (Result.hasFailed(parentIdEither)) {
      return Either.left(FileSharingValidationError.from(FileSharingValidationErrorCode.INVALID_PARENT_ID, Result.getFailure(parentIdEither)));
    }
    final ParentId parentId = parentIdEither.get();
    if (! isAuthorizedToAccess(parentId, callingUserId)) {
      return Either.left(FileSharingValidationError.from(FileSharingValidationErrorCode.INVALID_PARENT_ID, PARENT_NOT_ACCESSIBLE_ERROR));
    }

    // invalid names are skipped, the remaining ones are checked once each
    return Either.right(
        fileNames
            .stream()
            .map(FileSystemCompatibleName::from)
            .filter(Either::isRight)
            .map(Either::get)
            .collect(Collectors.toSet())
            .stream()
            .filter(fileSystemCompatibleName -> detectDataroomContentCollision.checkIfFileWithNameAlreadyExists(
                parentId,
                fileSystemCompatibleName
            ))
            .map(FileSystemCompatibleName::getName)
            .collect(Collectors.toSet())
    );
  }

  /**
   * Folder parents need SHARE_FOLDER on the loaded folder and dataroom parents need SHARE_FILES on
   * the dataroom. Any other parent kind, or a folder that cannot be found, is denied outright.
   */
  private boolean isAuthorizedToAccess(
      final ParentId parentId,
      final SecutransferUserId callingUserId
  ) {
    final Action actionToCheck;
    if (parentId.isFolder()) {
      final Optional<Folder> folder = folders.findBy(parentId.getFolder());
      if (folder.isEmpty()) {
        return false;
      }
      actionToCheck = FolderAction.of(FolderActionName.SHARE_FOLDER, folder.get());
    }
    else if (parentId.isDataroom()) {
      actionToCheck = DataroomAction.of(DataroomActionName.SHARE_FILES, parentId.getDataroom());
    } else {
      return false;
    }
    // Access counts as granted only when authorizeActions returns an empty result for the chosen
    // action.
    return authorizeActions.authorizeActions(parentId, callingUserId, actionToCheck).isEmpty();
  }

}
