/*
 * Supplies the argument name that DeletionPeriod.from attaches to its error when the day count is
 * below one.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DeletionPeriodArgumentNameCode implements ArgumentNameCode {
  DELETION_PERIOD("deletion.period");

  final String nameCode;
}
