/*
 * Common view of file errors that exposes only their files error code.
 */
package com.dravanix.dataroom.domain.file.model.errors;

public interface FilesError {
	FilesErrorCode getReason();
}
