/*
 * Immutable event recording that a user's assigned access role on a folder within a dataroom
 * changed. It is built only through the static now factory, which unwraps the typed identifiers
 * into raw UUIDs and stamps the event time. The private Lombok-generated constructor then rejects
 * any null field with a NullPointerException. Getters, equals, hashCode and toString are generated
 * over every field.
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
public final class ForFolderAssignedAccessRoleChanged implements AssignedAccessRoleChanged {

  /**
   * Initialized per instance, so it is left out of the generated constructor. Because equals and
   * hashCode include it, two events built from identical data are not expected to compare equal.
   */
  @NonNull
  UUID eventId = UUID.randomUUID();

  @NonNull
  private final UniformPreciseTime when;

  @NonNull
  private final UniformPreciseTime changedOn;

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


  public static ForFolderAssignedAccessRoleChanged now(
  final UniformPreciseTime changedOn,
  final AssignedAccessRoleId assignedAccessRoleId, final SecutransferUserId assignedBySecutransferUserId,
  final FolderId forFolderId, DataroomId inDataroomId, final AccessRoleName accessRoleName,
  final SecutransferUserId fromSecutransferUserId) {

    // when is always taken from UniformPreciseTime.now(), while changedOn is passed through from
    // the caller. A null identifier argument fails on getId() before the constructor runs.
    return new ForFolderAssignedAccessRoleChanged(UniformPreciseTime.now(), changedOn,
                                        assignedAccessRoleId.getId(), assignedBySecutransferUserId.getId(),
                                        forFolderId.getId(), inDataroomId.getId(), accessRoleName, fromSecutransferUserId.getId());
  }
}
