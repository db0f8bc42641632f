/*
 * Closed set of chunking modes for file content; only the two chunked variants carry a chunk size.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkSize;

import java.util.Objects;

public sealed interface FileContentChunkInformation {

  record NotChunked() implements FileContentChunkInformation {}
  record ChunkedSegments(ChunkSize chunkSize) implements FileContentChunkInformation {
    /**
     * Rejects a null size with NullPointerException, so both chunked variants always hold a size.
     */
    public ChunkedSegments {
      Objects.requireNonNull(chunkSize, "chunkSize must not be null");
    }
  }
  record ChunkedSingleStorageSlot(ChunkSize chunkSize) implements FileContentChunkInformation {
    public ChunkedSingleStorageSlot {
      Objects.requireNonNull(chunkSize, "chunkSize must not be null");
    }
  }
}
