/*
 * Port for chunks: look one up by file and offset, list a file's deletable chunks, or apply an
 * event yielding a chunk.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;

import java.util.List;
import java.util.Optional;

public interface FileContentChunks {

  Optional<FileContentChunk> findFileContentChunkForFile(FileId forId, ChunkOffset withOffset);

  List<DeletableFileContentChunk> findForDeletion(FileId fileId);

  FileContentChunk trigger(FileContentChunkEvent event);
}
