/*
 * Immutable non-negative byte count; the factory clamps negative input to zero, so from(-5) holds
 * 0.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ByteSize {
    long sizeInByte;

    public static ByteSize from(long sizeInByte) {
        return new ByteSize(Math.max(0L, sizeInByte));
    }
}
