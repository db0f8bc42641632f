/*
 * Masks personal data before it is written to a log.
 */
package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LogMaskingUtil {

    private static final String MASK = "***";

    /**
     * Keeps the first character of the local part and the domain, e.g. "jane.doe@example.com"
     * becomes "j***@example.com". Text without a local part before an '@' is masked whole; null
     * stays null.
     */
    public static String anonymizeEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.lastIndexOf('@');
        if (at <= 0) {
            return MASK;
        }
        return email.charAt(0) + MASK + email.substring(at);
    }
}
