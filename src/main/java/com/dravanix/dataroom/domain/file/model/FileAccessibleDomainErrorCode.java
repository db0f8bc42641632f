/*
 * Enumerates the error codes for failed file access. Each constant carries the dotted string key
 * that getErrorCode hands back unchanged.
 */
package com.dravanix.dataroom.domain.file.model;

public enum FileAccessibleDomainErrorCode implements FileAccessibleErrorCode {
	
	/*
	 * Error in file manipulations
	 */
	
	FILE_NOT_FOUND("file.not.found"),
	DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
	FOLDER_DOES_NOT_EXIST("folder.does.not.exist"),
	COULD_NOT_RENAME_FILE("could.not.rename.file"),
	COULD_NOT_MAKE_ACCESSIBLE("could.not.make.accessible");
	
	final String errorCode;
	
	FileAccessibleDomainErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * @return error code
	 */
	@Override
	public String getErrorCode() {
		return errorCode;
	}

}
