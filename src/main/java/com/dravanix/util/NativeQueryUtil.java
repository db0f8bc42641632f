/*
 * Converts UUIDs to and from the 16-byte big-endian form in which BINARY(16) columns hold them, for
 * native SQL parameters and result rows.
 */
package com.dravanix.util;

import java.nio.ByteBuffer;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NativeQueryUtil {

    public static byte[] asBytes(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    public static UUID asUuid(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
