/*
 * Immutable event recording that an email address was invited to a pending assigned access role,
 * either on a whole dataroom or on one folder inside it. Two factories share one private
 * constructor: forDataroom leaves both folder fields null, while forFolder fills them, so a null
 * forFolderId marks a dataroom-wide invitation. Both factories stamp the event with the current
 * time and unwrap typed identifiers into raw UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.domain.commons.model.UniformPreciseTime.now;
import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Getter
@ToString
public final class PendingAssignedAccessRoleInvited implements PendingAssignedAccessRoleEvent {

  /**
   * Assigned per instance at construction and included in equals and hashCode, so each event stays
   * distinct.
   */
  @NonNull
  private final UUID eventId = randomUUID();

  @NonNull
  private final UniformPreciseTime when;

  @NonNull
  private final UniformPreciseTime assignedOn;

  @NonNull
  private final UUID pendingAssignedAccessRoleId;

  @NonNull
  private final UUID assignedBySecutransferUserId;

  @NonNull
  private final UUID forDataroomId;

  /**
   * Not null-checked by the generated constructor; it is null whenever the invitation targets the
   * whole dataroom, and the factories always pair it with a null forFolderName.
   */
  private final @Nullable UUID forFolderId;

  @NonNull
  private final FileSystemCompatibleName forDataroomName;

  private final @Nullable FileSystemCompatibleName forFolderName;

  @NonNull
  private final AccessRoleName accessRoleName;

  @NonNull
  private final SecutransferUserEmail toEmail;

  public static PendingAssignedAccessRoleInvited forDataroom(final UniformPreciseTime assignedOn,
      final PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
      final SecutransferUserId assignedBySecutransferUserId,
      final DataroomId forDataroomId,
      final FileSystemCompatibleName forDataroomName,
      final AccessRoleName accessRoleName,
      final SecutransferUserEmail toEmail
  ) {
    // The nulls fill the forFolderId and forFolderName slots; bare nulls fit any parameter type,
    // so this argument order must track the field order.
    return new PendingAssignedAccessRoleInvited(
        now(),
        assignedOn,
        pendingAssignedAccessRoleId.getId(),
        assignedBySecutransferUserId.getId(),
        forDataroomId.getId(),
        null,
        forDataroomName,
        null,
        accessRoleName,
        toEmail
    );
  }

  public static PendingAssignedAccessRoleInvited forFolder(final UniformPreciseTime assignedOn,
      final PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
      final SecutransferUserId assignedBySecutransferUserId,
      final DataroomId forDataroomId,
      final FolderId forFolderId,
      final FileSystemCompatibleName forDataroomName,
      final FileSystemCompatibleName forFolderName,
      final AccessRoleName accessRoleName,
      final SecutransferUserEmail toEmail
  ) {
    // Here the folder's UUID goes right after the dataroom id and forFolderName right after the
    // dataroom name, mirroring the field order.
    return new PendingAssignedAccessRoleInvited(
        now(),
        assignedOn,
        pendingAssignedAccessRoleId.getId(),
        assignedBySecutransferUserId.getId(),
        forDataroomId.getId(),
        forFolderId.getId(),
        forDataroomName,
        forFolderName,
        accessRoleName,
        toEmail
    );
  }

}
