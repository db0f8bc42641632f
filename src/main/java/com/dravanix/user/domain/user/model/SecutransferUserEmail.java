/*
 * A user's e-mail address, trimmed and in lower case, so that two spellings of one address are
 * equal. It is also the user's sign-in name.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.Locale;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserEmail {

    public static final int MAX_LENGTH = 255;

    /**
     * One @ between a local part and a domain, no blanks. The domain's top level is not checked:
     * the trust-network accounts use addresses under company.example.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+");

    @NonNull String email;

    public static Either<ArgumentRelatedValidationErrors, SecutransferUserEmail> from(String email) {
        if (email == null || email.isBlank()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.EMAIL, ValidationErrorCode.BLANK));
        }
        final var normalized = email.trim().toLowerCase(Locale.ROOT);
        if (normalized.length() > MAX_LENGTH) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.EMAIL, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        if (!EMAIL_PATTERN.matcher(normalized).matches()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.EMAIL, ValidationErrorCode.INVALID));
        }
        return Result.success(new SecutransferUserEmail(normalized));
    }
}
