/*
 * Reasons uploading a chunk can fail, each carrying a dotted lowercase code exposed through the
 * Lombok-generated getErrorCode.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum FileContentChunkUploadError implements FileContentChunkError {

  USER_NOT_AUTHORIZED_TO_UPLOAD("user.not.authorized.to.upload"),
  STORAGE_SLOT_NOT_FOUND("storage.slot.not.found"),
  FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN("file.content.chunk.could.not.be.written"),
  COULD_NOT_UPLOAD("could.not.upload"),
  /**
   * Shares its code string with the deletion error of the same name, so the code alone does not
   * reveal which operation failed.
   */
  INVALID_CHUNK_OFFSET("invalid.chunk.offset"),
  FILE_CONTENT_CHUNK_COULD_NOT_BE_FINALIZED("file.content.chunk.could.not.be.finalized"),
  FILE_CONTENT_CHUNK_UPLOAD_COULD_NOT_BE_ABORTED("file.content.chunk.upload.could.not.be.aborted"),
  CALLING_WRONG_ENDPOINT_AS_FILE_IS_NOT_CHUNKED("calling.wrong.endpoint.as.file.is.not.chunked"),
  IMPROVED_UPLOAD_ENDPOINT_NOT_CALLABLE_YET("improved.upload.endpoint.not.callable.yet");

  final String errorCode;
}
