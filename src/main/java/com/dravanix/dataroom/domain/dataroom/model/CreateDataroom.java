/*
 * Creates a dataroom for a user and makes that user its owner. The creator's licensed actions are
 * checked first, so a refused request emits no events. Otherwise a creation event goes through
 * Datarooms.trigger, the Dataroom it returns builds the owner-role event, and that event goes
 * through AssignedAccessRoles.trigger. Refusals come back as the left side of the Either, not as
 * exceptions.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class CreateDataroom {

  private final Datarooms datarooms;
  private final AssignedAccessRoles assignedAccessRoles;
  private final LicensedActions licensedActions;

  public Either<DataroomError, Dataroom> create(UniformPreciseTime uniformPreciseTimestamp,
      DataroomId newDataroomId, AssignedAccessRoleId newAssignedAccessRoleId,
      FileSystemCompatibleName fileSystemCompatibleName, SecutransferUserId createdBySecutransferUser,
      boolean isEncrypted, Optional<DeletionPeriod> possibleDeletionPeriod) {
    var licensedActionsForUser = licensedActions.findLicensedActionsForUser(createdBySecutransferUser);
    // The general creation licence is checked before the encryption-specific rights, so an
    // unlicensed user always gets USER_IS_NOT_LICENSED_FOR_CREATING_DATAROOMS, whatever
    // isEncrypted says.
    if (!licensedActionsForUser.isUserLicensedToCreateDatarooms()) {
      return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.USER_IS_NOT_LICENSED_FOR_CREATING_DATAROOMS));
    }
    // Exactly one of this check and the next applies: an encrypted request needs the encrypted
    // right, and an unencrypted one needs the unencrypted right.
    if (isEncrypted && !licensedActionsForUser.isUserAuthorizedToCreateEncryptedDatarooms()) {
      return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_ENCRYPTED_DATAROOM));
    }
    if (!isEncrypted && !licensedActionsForUser.isUserAuthorizedToCreateUnencryptedDatarooms()) {
      return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_UNENCRYPTED_DATAROOM));
    }

    var dataroomCreatedEvent = Dataroom.create(
        uniformPreciseTimestamp, newDataroomId, fileSystemCompatibleName, createdBySecutransferUser, isEncrypted, possibleDeletionPeriod);
    // The owner role is built from the Dataroom that trigger returns, so the dataroom has to be
    // triggered before the role event can be made; the role takes that dataroom's id, name and
    // creator.
    var dataroom = datarooms.trigger(dataroomCreatedEvent);
    var assignedOwnerAccessRole = dataroom.assignOwnerAccessRoleToCreator(newAssignedAccessRoleId);
    log.info("create(): eventId=[{}], assignedAccessRoleId=[{}], dataroomId=[{}], toSecutransferUserId=[{}]",
        assignedOwnerAccessRole.getEventId(), assignedOwnerAccessRole.getAssignedAccessRoleId(),
        assignedOwnerAccessRole.getInDataroomId(), assignedOwnerAccessRole.getToSecutransferUserId());
    // Reached only after both the creation and the role event exist; the success value is the
    // dataroom, not the role.
    assignedAccessRoles.trigger(assignedOwnerAccessRole);
    return Result.success(dataroom);
  }
}
