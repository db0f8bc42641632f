/*
 * Narrows ErrorCode to deletion-period codes; both reason enums implement it through Lombok
 * getters.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface DeletionPeriodErrorCode extends ErrorCode {

  @Override
  String getErrorCode();
}
