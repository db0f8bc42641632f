/*
 * Immutable event recording that an access role was assigned to a user for a folder in a dataroom.
 * Callers build it only through the static factory, which unwraps the id value objects into plain
 * UUIDs and stamps the event's own creation time; the private Lombok constructor null-checks every
 * field.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import static java.util.UUID.randomUUID;

@EqualsAndHashCode
@Getter
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class FolderAccessRoleAssigned implements AccessRoleForFolderAssigned {
   /**
    * A fresh random id per instance, left out of the generated constructor because it is already
    * initialised; since equals and hashCode include it, two events carrying identical data still
    * compare unequal.
    */
   @NonNull
   private final UUID eventId = randomUUID();
   
   
   public static FolderAccessRoleAssigned now(final UniformPreciseTime assignedOn, final AssignedAccessRoleId assignedAccessRoleId,
                                              final SecutransferUserId assignedBySecutransferUserId,
                                              final FolderId forFolderId, final DataroomId inDataroomId,
                                              final AccessRoleName accessRoleName,
                                              final SecutransferUserId toSecutransferUserId) {
      // Arguments are positional in field declaration order, so reordering the fields can silently
      // swap the four UUIDs; a null id argument fails on getId before the constructor's null
      // checks run.
      return new FolderAccessRoleAssigned(UniformPreciseTime.now(), assignedOn, assignedAccessRoleId.getId(),
                                          assignedBySecutransferUserId.getId(), forFolderId.getId(), inDataroomId.getId(),
                                          accessRoleName, toSecutransferUserId.getId());
   }
   
   
   /**
    * When the event object was created, taken from the clock in the factory and independent of the
    * caller-supplied assignedOn.
    */
   @NonNull
   private final UniformPreciseTime when;
   /**
    * Lombok skips generating getters that are written explicitly, so only the getters for eventId
    * and when are generated.
    */
   @Override
   @NonNull
   public UniformPreciseTime getAssignedOn() {
      return assignedOn;
   }
   @NonNull
   private final UniformPreciseTime assignedOn;
   @Override
   @NonNull
   public UUID getAssignedAccessRoleId() {
      return assignedAccessRoleId;
   }
   @NonNull
   private final UUID assignedAccessRoleId;
   @Override
   @NonNull
   public UUID getAssignedBySecutransferUserId() {
      return assignedBySecutransferUserId;
   }
   @NonNull
   private final UUID assignedBySecutransferUserId;
   @Override
   @NonNull
   public UUID getForFolderId() {
      return forFolderId;
   }
   @NonNull
   private final UUID forFolderId;
   @Override
   @NonNull
   public UUID getInDataroomId() {
      return inDataroomId;
   }
   @NonNull
   private final UUID inDataroomId;
   @Override
   @NonNull
   public AccessRoleName getAccessRoleName() {
      return accessRoleName;
   }
   @NonNull
   private final AccessRoleName accessRoleName;
   @Override
   @NonNull
   public UUID getToSecutransferUserId() {
      return toSecutransferUserId;
   }
   @NonNull
   private final UUID toSecutransferUserId;
   
}
