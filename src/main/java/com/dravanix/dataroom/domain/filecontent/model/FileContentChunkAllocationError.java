/*
 * Reasons allocating a single content chunk can fail, including an invalid chunk offset, each with
 * a dotted error code; implementing FileContentChunkError lets them be used wherever that type is
 * expected.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum FileContentChunkAllocationError implements FileContentChunkError {
    COULD_NOT_ALLOCATE("could.not.allocate"),
    INVALID_CHUNK_OFFSET("invalid.chunk.offset"),
    NOT_ENOUGH_SPACE_LEFT("not.enough.space.left"),
    STORAGE_SLOT_ALREADY_IN_USE("storage.slot.already.in.user"),
    STORAGE_IS_LOCKED("storage.is.locked");

    final String errorCode;
}
