/*
 * Describes one chunk of file content by its size, byte offset and storage slot.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;

public interface Chunk {
    ChunkSize getOfSize();
    ChunkOffset getWithOffset();
    FileContentStorageSlotId getAtStorageSlotId();

    default int calculateSegmentIndexFromChunkOffset() {
        // Integer division by the fixed chunk size: with chunk size N, offset 2N gives segment 2.
        return (int)(getWithOffset().getOffsetInByte() / ChunkSize.getChunkSizeInBytes());
    }
}
