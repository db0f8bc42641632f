/*
 * Reasons for deletion-period validation errors; the only one is FILE_NOT_FOUND, which returns
 * file.not.found.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DeletionPeriodValidationErrorCode implements DeletionPeriodErrorCode {
  FILE_NOT_FOUND("file.not.found");

  final String errorCode;
}
