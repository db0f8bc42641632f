/*
 * Turns folder domain events into dataroom content view changes, each with the user ids that
 * should see it, in the same way as the file builder. The public entry dispatches on the event's
 * runtime type, and a folder event with no case gives an empty Option. Every handler reloads the
 * folder and throws NoSuchElementException when it is missing. User ids are gathered from all role
 * assignments on the folder and its parents, flattened per user and deduplicated in a set.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.folder.model.FolderCreated;
import com.dravanix.dataroom.domain.folder.model.FolderEvent;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderMoved;
import com.dravanix.dataroom.domain.folder.model.FolderRenamed;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;
import com.dravanix.dataroom.domain.folder.model.FolderSoftDeleted;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class BuildFolderChange {
  private final Folders folders;
  private final AssignedAccessRoles assignedAccessRoles;

  /**
   * The folder id in this event is wrapped with FolderId.from before the lookup, whereas the other
   * handlers receive a FolderId directly.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(
      FolderSoftDeleted folderSoftDeleted) {
    var folder = folders.findBy(FolderId.from(folderSoftDeleted.getFolderId())).orElseThrow();

    // Each per-user entry holds a collection of assigned roles; flattening them and collecting
    // into a set keeps one id per user even when roles exist on several levels.
    var userIds =
        assignedAccessRoles.findForFolderAndParents(folder).stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .map(AssignedAccessRole::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());

    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(folder, userIds), DataroomContentChangedType.REMOVED));
  }

  private List<DataroomContentChanged> buildDataroomContentChanged(FolderCreated folderCreated) {
    return contentAdded(folderCreated.folderId());
  }

  /**
   * A restore not directly triggered by the actor is skipped, so only a directly restored folder
   * appears as ADDED.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FolderRestored folderRestored) {
    if (!folderRestored.isDirectlyTriggeredByActor()) {
      return List.of();
    }
    return contentAdded(folderRestored.folderId());
  }

  private List<DataroomContentChanged> buildDataroomContentChanged(FolderRenamed folderRenamed) {
    var folder = folders.findBy(folderRenamed.folderId()).orElseThrow();

    var userIds =
        assignedAccessRoles.findForFolderAndParents(folder).stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .map(AssignedAccessRole::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());

    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(folder, userIds), DataroomContentChangedType.RENAMED));
  }

  /**
   * The MOVED_TO entry uses users computed from the folder's current position, while MOVED_FROM
   * uses the set the event stored from before the move, so each side lists the users of its own
   * location.
   */
  private List<DataroomContentChanged> buildDataroomContentChanged(FolderMoved folderMoved) {
    var folder = folders.findBy(folderMoved.folderId()).orElseThrow();

    var userIds =
        assignedAccessRoles.findForFolderAndParents(folder).stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .map(AssignedAccessRole::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());

    // The reloaded folder already has its new parent, so its parent id is the destination and the
    // event's old parent id is the source.
    var parentId = folder.getParentId().getRawParentId().getId();
    var dataroomContentChangedMovedTo =
        new DataroomContentChanged(
            DataroomContentItem.from(folder, parentId, userIds),
            DataroomContentChangedType.MOVED_TO);
    var oldParentId = folderMoved.getOldParentId().getRawParentId().getId();
    var dataroomContentChangedMovedFrom =
        new DataroomContentChanged(
            DataroomContentItem.from(folder, oldParentId, folderMoved.getUsersWithAccessBeforeMove()),
            DataroomContentChangedType.MOVED_FROM);
    // The source entry comes first, as in the file builder.
    return List.of(dataroomContentChangedMovedFrom, dataroomContentChangedMovedTo);
  }

  public Option<List<DataroomContentChanged>> buildDataroomContentChanged(
      FolderEvent folderEvent) {
    // The first case whose instanceOf test matches is used; vavr returns Option.none() when no
    // case matches.
    return Match(folderEvent)
        .option(
            Case($(instanceOf(FolderCreated.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FolderRestored.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FolderSoftDeleted.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FolderMoved.class)), this::buildDataroomContentChanged),
            Case($(instanceOf(FolderRenamed.class)), this::buildDataroomContentChanged));
  }

  /**
   * Shared by folder creation and direct restore: it reports the folder as ADDED to every user
   * with a role on the folder or its parents.
   */
  private List<DataroomContentChanged> contentAdded(FolderId folderId) {
    var folder = folders.findBy(folderId).orElseThrow();

    var userIds =
        assignedAccessRoles.findForFolderAndParents(folder).stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .map(AssignedAccessRole::getToSecutransferUser)
            .map(SecutransferUserId::getId)
            .collect(Collectors.toSet());
    return List.of(
        new DataroomContentChanged(
            DataroomContentItem.from(folder, userIds), DataroomContentChangedType.ADDED));
  }
}
