/*
 * A Chunk that also names the file it belongs to, through the file id used for naming.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

public interface FileContentChunk extends Chunk {
    FileId getFileIdUsedForName();
}
