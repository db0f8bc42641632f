/*
 * Lists the domain reasons a deletion-period operation can fail, each paired with a dotted string
 * that getErrorCode returns. The constants cover missing files or datarooms, access and
 * authorization checks, failed saves, values over the allowed limit, an unset period, and
 * unfinished uploads.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DeletionPeriodDomainErrorCode implements DeletionPeriodErrorCode {
  /**
   * FILE_NOT_FOUND has the same name and string as the constant in
   * DeletionPeriodValidationErrorCode, so callers must tell the two apart by enum type, not by the
   * string.
   */
  FILE_NOT_FOUND("file.not.found"),
  DATAROOM_NOT_FOUND("dataroom.not.found"),
  USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
  USER_HAS_NO_ACCESS_TO_FILE("user.has.no.access.to.file"),
  USER_IS_NOT_AUTHORIZED_TO_CREATE_DELETION_PERIOD(
      "user.is.not.authorized.to.create.deletion.period"),
  USER_IS_NOT_AUTHORIZED_TO_REMOVE_DELETION_PERIOD(
      "user.is.not.authorized.to.remove.deletion.period"),
  USER_IS_NOT_AUTHORIZED_TO_VIEW_DELETION_DATE("user.is.not.authorized.to.view.deletion.date"),
  DELETION_PERIOD_COULD_NOT_BE_SAVED("deletion.period.could.not.be.saved"),
  DELETION_PERIOD_TO_SAVE_EXCEEDS_MANDATORY_VALUE(
      "deletion.period.to.save.exceeds.mandatory.value"),
  DATAROOM_HAS_NO_DELETION_PERIOD_SET("dataroom.has.no.deletion.period.set"),
  CAN_NOT_CALCULATE_DELETION_DATE_FOR_A_FILE_NOT_FULLY_UPLOADED_YET(
      "can.not.calculate.deletion.date.for.a.file.not.fully.uploaded.yet");

  final String errorCode;
}
