/*
 * Plain input checks shared by several domains.
 */
package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.validator.routines.EmailValidator;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ValidationUtil {

    /**
     * Uses Commons Validator's shared default instance, which answers false for null and does not
     * accept local addresses.
     */
    public static boolean isEmailValid(String email) {
        return EmailValidator.getInstance().isValid(email);
    }
}
