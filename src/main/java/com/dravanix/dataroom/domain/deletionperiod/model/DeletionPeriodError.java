/*
 * Common type for domain and validation errors, so callers can read either reason code.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

public interface DeletionPeriodError {

  DeletionPeriodErrorCode getReason();
}
