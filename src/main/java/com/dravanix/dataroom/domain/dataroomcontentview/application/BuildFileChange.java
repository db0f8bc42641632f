/*
 * Turns file domain events into dataroom content view changes, each tagged with a change type and
 * the set of user ids who should see it. The public entry matches the event's runtime type to one
 * private handler. An unmatched event yields an empty Option, while a matched event yields a list
 * that is empty when the change is skipped. Handlers that need the current file reload it through
 * Files and fail with NoSuchElementException if it is gone. User sets come either from access role
 * assignments on the file's parents or from the sets carried in the event.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileMoved;
import com.dravanix.dataroom.domain.file.model.FileRenamed;
import com.dravanix.dataroom.domain.file.model.FileRestored;
import com.dravanix.dataroom.domain.file.model.FileReviewEncryptedFileNotAllowed;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeDeleted;
import com.dravanix.dataroom.domain.file.model.FileReviewMimeTypeNotAllowed;
import com.dravanix.dataroom.domain.file.model.FileReviewVirusDetected;
import com.dravanix.dataroom.domain.file.model.FileSoftDeleted;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Option;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class BuildFileChange {
  private final Files files;
  private final AssignedAccessRoles assignedAccessRoles;
  private final FileVersionInformationService fileVersionInformationService;

  /**
   * Chooses ADDED for a file's first version and VERSION_ADDED otherwise, so a new upload over an
   * existing file is reported as a new version rather than as a new item.
   */
  private static DataroomContentChanged createDataroomContentAdded(
      File file, Set<UUID> userWithAccess, String fileState, String reviewResult) {
    var fileInformation = file.getFileInformation();
    var dataroomContentItem =
        DataroomContentItem.from(file, fileState, reviewResult, userWithAccess);
    if (fileInformation.getFileVersionInformation().isFirstVersion()) {
      return new DataroomContentChanged(dataroomContentItem, DataroomContentChangedType.ADDED);
    } else {
      return new DataroomContentChanged(
          dataroomContentItem, DataroomContentChangedType.VERSION_ADDED);
    }
  }

  /**
   * A restore not directly triggered by the actor yields no change; only the directly triggered
   * restore produces an ADDED or VERSION_ADDED entry.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FileRestored fileRestored) {
    if (!fileRestored.isDirectlyTriggeredByActor()) {
      return List.of();
    }
    return getDataroomContentAdded(fileRestored.fileId());
  }

  /**
   * Reports the file as added with state ACCESSIBLE, visible to the users resolved from role
   * assignments on its parents.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(
      FileMadeAccessible fileMadeAccessible) {
    return getDataroomContentAdded(fileMadeAccessible.fileId());
  }

  /**
   * Review rejections use the file information, review result and user set carried in the event
   * instead of reloading the file, and report the state as INTENDED_FOR_SHARING; the four review
   * handlers differ only in their change type.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(
      FileReviewVirusDetected fileReviewVirusDetected) {
    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(
                fileReviewVirusDetected.getFileInformation(),
                FileState.INTENDED_FOR_SHARING.name(),
                fileReviewVirusDetected.getReviewResult().name(),
                fileReviewVirusDetected.getUserWithAccess()),
            DataroomContentChangedType.REMOVED_VIRUS));
  }

  private List<DataroomContentChanged> buildDataroomContentChanged(
      FileReviewFailedToBeDeleted fileReviewFailedToBeDeleted) {
    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(
                fileReviewFailedToBeDeleted.getFileInformation(),
                FileState.INTENDED_FOR_SHARING.name(),
                fileReviewFailedToBeDeleted.getReviewResult().name(),
                fileReviewFailedToBeDeleted.getUserWithAccess()),
            DataroomContentChangedType.REMOVED_FILE_REVIEW_FAILED));
  }

  private List<DataroomContentChanged> buildDataroomContentChanged(
      FileReviewMimeTypeNotAllowed fileReviewMimeTypeNotAllowed) {
    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(
                fileReviewMimeTypeNotAllowed.getFileInformation(),
                FileState.INTENDED_FOR_SHARING.name(),
                fileReviewMimeTypeNotAllowed.getReviewResult().name(),
                fileReviewMimeTypeNotAllowed.getUserWithAccess()),
            DataroomContentChangedType.REMOVED_MIME_TYPE_NOT_ALLOWED));
  }

  private List<DataroomContentChanged> buildDataroomContentChanged(
      FileReviewEncryptedFileNotAllowed fileReviewEncryptedFileNotAllowed) {
    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(
                fileReviewEncryptedFileNotAllowed.getFileInformation(),
                FileState.INTENDED_FOR_SHARING.name(),
                fileReviewEncryptedFileNotAllowed.getReviewResult().name(),
                fileReviewEncryptedFileNotAllowed.getUserWithAccess()),
            DataroomContentChangedType.REMOVED_ENCRYPTED_FILE_NOT_ALLOWED));
  }

  /**
   * Indirect deletions are skipped, as indirect restores are. The user set comes from role
   * assignments on the file's parent and its ancestors, looked up by the parent id stored in the
   * event, so the deleted file is never reloaded.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FileSoftDeleted fileSoftDeleted) {
    if (!fileSoftDeleted.isDirectlyTriggeredByActor()) {
      return List.of();
    }

    // Collecting into a set keeps a user id only once even when it appears in several entries.
    var userIds =
        assignedAccessRoles.findForParentIdAndAncestors(fileSoftDeleted.getFile().parentId())
            .stream()
            .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());

    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(fileSoftDeleted, userIds),
            DataroomContentChangedType.REMOVED));
  }

  /**
   * The renamed file is reloaded so that the item shows its current state; a missing file throws.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FileRenamed fileRenamed) {
    var file = files.findById(fileRenamed.fileId()).orElseThrow();

    var userIds =
        assignedAccessRoles.findForFileParents(file).stream()
            .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());

    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(file, userIds), DataroomContentChangedType.RENAMED));
  }

  /**
   * A move of a file that is not the latest version produces no change, so only the current
   * version moves in the view.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FileMoved fileMoved) {
    var file = files.findById(fileMoved.fileId()).orElseThrow();

    if (!fileVersionInformationService.isLatestFileVersion(file)) {
      return List.of();
    }

    // The reloaded file already has its new parent, so this id is the move target; the event's old
    // parent id gives the source.
    var parentId = file.getParentId().getRawParentId().getId();

    var dataroomContentChangedMovedTo =
        new DataroomContentChanged(
            DataroomContentItem.from(file, parentId, fileMoved.getUsersWithAccessAfterMove()),
            DataroomContentChangedType.MOVED_TO);
    var oldParentId = fileMoved.getOldParentId().getRawParentId().getId();

    var dataroomContentChangedMovedFrom =
        new DataroomContentChanged(
            DataroomContentItem.from(file, oldParentId, fileMoved.getUsersWithAccessBeforeMove()),
            DataroomContentChangedType.MOVED_FROM);

    // The MOVED_FROM entry comes before MOVED_TO, so a consumer reading the list in order sees the
    // source location first.
    return List.of(dataroomContentChangedMovedFrom, dataroomContentChangedMovedTo);
  }

  public Option<List<DataroomContentChanged>> buildDataroomContentChanged(FileEvent fileEvent) {
    // Cases are tested in order and the first instanceOf match wins; an event type with no case
    // returns Option.none() rather than throwing.
    return Match(fileEvent)
        .option(
            Case($(instanceOf(FileSoftDeleted.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FileReviewVirusDetected.class)), this::buildDataroomContentChanged),
            Case(
                $(instanceOf(FileReviewFailedToBeDeleted.class)),
                this::buildDataroomContentChanged),
            Case(
                $(instanceOf(FileReviewMimeTypeNotAllowed.class)),
                this::buildDataroomContentChanged),
            Case(
                $(instanceOf(FileReviewEncryptedFileNotAllowed.class)),
                this::buildDataroomContentChanged),
            Case($(instanceOf(FileRenamed.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FileMoved.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FileRestored.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FileMadeAccessible.class)), this::buildDataroomContentChanged));
  }

  /**
   * Shared by the restore and made-accessible handlers: it reloads the file, collects user ids
   * from role assignments on its parents into a set so that each user appears once, and reports
   * the file as ACCESSIBLE with its stored review result.
   */
  private List<DataroomContentChanged> getDataroomContentAdded(FileId fileRestored) {
    var file = files.findById(fileRestored).orElseThrow();

    var userIds =
        assignedAccessRoles.findForFileParents(file).stream()
            .map(AssignedAccessRolesForUserInDataroom::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());
    return List.of(
        createDataroomContentAdded(
            file, userIds, FileState.ACCESSIBLE.name(), file.getFileInformation().getReviewResult().name()));
  }
}
