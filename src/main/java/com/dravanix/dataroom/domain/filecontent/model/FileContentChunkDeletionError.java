/*
 * Reasons deleting a chunk can fail; Lombok's @Getter on errorCode supplies the getErrorCode that
 * FileContentChunkError requires.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum FileContentChunkDeletionError implements FileContentChunkError {

  STORAGE_IS_LOCKED("storage.is.locked"),
  COULD_NOT_DELETE("could.not.delete"),
  INVALID_CHUNK_OFFSET("invalid.chunk.offset");

  final String errorCode;
}
