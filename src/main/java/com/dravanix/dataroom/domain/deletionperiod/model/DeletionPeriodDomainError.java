/*
 * Immutable error that carries one domain reason code. from is the only way to build it, and
 * Lombok's @NonNull makes a null reason throw.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionPeriodDomainError implements DeletionPeriodError {

  public static DeletionPeriodDomainError from(DeletionPeriodDomainErrorCode reason) {
    return new DeletionPeriodDomainError(reason);
  }

  @NonNull DeletionPeriodDomainErrorCode reason;
}
