/*
 * Marks an ErrorCode as belonging to dataroom content, so content errors accept only these codes.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface DataroomContentErrorCode extends ErrorCode {
    @Override String getErrorCode();
}
