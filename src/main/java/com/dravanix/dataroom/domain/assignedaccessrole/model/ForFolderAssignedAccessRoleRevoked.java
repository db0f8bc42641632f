/*
 * Immutable event recording that a user's assigned access role on a folder within a dataroom was
 * revoked. It has the same shape as the change event but carries assignedOn where that one carries
 * changedOn. Instances come only from the static now factory, which converts typed ids to UUIDs
 * and stamps the current time. Lombok generates a private null-checking constructor plus getters,
 * equals, hashCode and toString.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor(access = PRIVATE)
@FieldDefaults(level = PRIVATE, makeFinal = true)
@Getter
@EqualsAndHashCode
@ToString
public final class ForFolderAssignedAccessRoleRevoked implements AssignedAccessRoleRevoked {

  /**
   * The random id is assigned at construction and is not a constructor parameter. Since equality
   * covers it, duplicate revocations of the same role remain distinct events.
   */
  @NonNull
  UUID eventId = UUID.randomUUID();

  @NonNull
  private final UniformPreciseTime when;

  @NonNull
  private final UniformPreciseTime assignedOn;

  @NonNull
  private final UUID assignedAccessRoleId;

  @NonNull
  private final UUID assignedBySecutransferUserId;

  @NonNull
  @Getter
  private final UUID forFolderId;

  @NonNull
  private final UUID inDataroomId;

  @NonNull
  private final AccessRoleName accessRoleName;

  @NonNull
  private final UUID fromSecutransferUserId;


  public static ForFolderAssignedAccessRoleRevoked now(
  final UniformPreciseTime assignedOn,
  final AssignedAccessRoleId assignedAccessRoleId, final SecutransferUserId assignedBySecutransferUserId,
  final FolderId forFolderId, DataroomId inDataroomId, final AccessRoleName accessRoleName,
  final SecutransferUserId fromSecutransferUserId) {

    // The first constructor argument, when, is the moment this event is created. assignedOn is
    // copied from the caller unchanged, so the two times can differ.
    return new ForFolderAssignedAccessRoleRevoked(UniformPreciseTime.now(), assignedOn,
                                                  assignedAccessRoleId.getId(), assignedBySecutransferUserId.getId(),
                                                  forFolderId.getId(), inDataroomId.getId(), accessRoleName, fromSecutransferUserId.getId());
  }
}
