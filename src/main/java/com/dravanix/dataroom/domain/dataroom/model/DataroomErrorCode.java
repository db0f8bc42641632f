/*
 * Dataroom-specific ErrorCode whose implementations expose a string code.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface DataroomErrorCode extends ErrorCode {

    String getErrorCode();

}
