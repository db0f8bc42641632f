/*
 * Immutable event recording that an invitation for a pending assigned access role was accepted.
 * The factory turns typed identifiers into raw UUIDs and stamps the event with the current time,
 * while the caller supplies the original assignment time. The generated constructor null-checks
 * every field it receives.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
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

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Getter
@ToString
public final class PendingAssignedAccessRoleInvitationAccepted implements PendingAssignedAccessRoleEvent {

  /**
   * Initialised here rather than in the constructor, so every instance gets its own random id;
   * because Lombok's equals includes it, two events built from identical data still compare
   * unequal in practice.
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

  @NonNull
  private final FileSystemCompatibleName forDataroomName;

  @NonNull
  private final AccessRoleName accessRoleName;

  @NonNull
  private final SecutransferUserEmail toEmail;

  public static PendingAssignedAccessRoleInvitationAccepted now(final UniformPreciseTime assignedOn,
      final PendingAssignedAccessRoleId pendingAssignedAccessRoleId,
      final SecutransferUserId assignedBySecutransferUserId,
      final DataroomId forDataroomId,
      final FileSystemCompatibleName forDataroomName,
      final AccessRoleName accessRoleName,
      final SecutransferUserEmail toEmail
  ) {
    // Arguments are positional and must follow the field declaration order; the first is this
    // event's own time, distinct from assignedOn.
    return new PendingAssignedAccessRoleInvitationAccepted(
        UniformPreciseTime.now(),
        assignedOn,
        pendingAssignedAccessRoleId.getId(),
        assignedBySecutransferUserId.getId(),
        forDataroomId.getId(),
        forDataroomName,
        accessRoleName,
        toEmail
    );
  }

}
