/*
 * States a chunk can be in: uploadable, uploaded or finalized.
 */
package com.dravanix.dataroom.domain.filecontent.model;

public enum ChunkState {
    UPLOADABLE,
    UPLOADED,
    FINALIZED
}
