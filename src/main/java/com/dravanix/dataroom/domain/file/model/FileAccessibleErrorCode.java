package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.ErrorCode;

/**Error codes related to file access.*/
public interface FileAccessibleErrorCode extends ErrorCode {
	
	/**
	 * @return error code
	 */
	@Override
	String getErrorCode();

}
