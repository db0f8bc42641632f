/*
 * Common contract for chunk error enums: each exposes a string error code.
 */
package com.dravanix.dataroom.domain.filecontent.model;

public interface FileContentChunkError {

  String getErrorCode();
}
