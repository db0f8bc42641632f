/*
 * Makes text received from outside safe to write into a single log line.
 */
package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HeaderUtil {

    /**
     * Replaces line breaks and other control characters with '_', so the text cannot start a new,
     * forged log entry. Null stays null.
     */
    public static String sanitizeForLog(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\\p{Cntrl}", "_");
    }
}
