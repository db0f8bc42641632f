/*
 * The byte offset at which a chunk starts within its file's content.
 */
package com.dravanix.domain.commons.model;

import lombok.Value;

@Value(staticConstructor = "from")
public class ChunkOffset {

    long offsetInByte;
}
