/*
 * An e-mail domain (e.g. partner.example) whose recipients are forwarded over a connection, taken
 * as given or cut from a full address after its last '@'. The value is kept as written.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionArgumentNameCode;

import io.vavr.control.Either;

import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * Validated value type. from runs the blank, length and pattern checks in that order and returns
 * the first failing code, tagged with the FORWARD_EMAIL_DOMAIN argument name. fromFullEmail only
 * finds the domain part and hands it to from.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ForwardEmailDomainName {
    /**
     * Checked before the pattern, so an input over 255 characters fails with EXCEEDS_MAXIMUM and
     * never reaches the regex.
     */
    private static final int MAX_LENGTH = 255;
    /**
     * Requires one or more labels, each followed by a dot, then a top-level part of 2 to 63
     * letters only. A label starts and ends with a letter or digit, has at most 63 characters, and
     * allows hyphens only inside. So mail.partner.example matches, while localhost and
     * partner.example. fail. The possessive ++ stops the matcher from backtracking into labels it
     * has already consumed.
     */
    private static final Pattern DOMAIN_PATTERN =
            Pattern.compile("^(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)++[a-zA-Z]{2,63}$");

    @NonNull String value;

    public static Either<ArgumentRelatedValidationErrors, ForwardEmailDomainName> from(final String value) {
        if (StringUtils.isBlank(value)) {
            return failure(ValidationErrorCode.BLANK);
        }
        if (value.length() > MAX_LENGTH) {
            return failure(ValidationErrorCode.EXCEEDS_MAXIMUM);
        }
        if (!DOMAIN_PATTERN.matcher(value).matches()) {
            return failure(ValidationErrorCode.CONTAINS_INVALID_CHARACTER);
        }
        return Result.success(new ForwardEmailDomainName(value));
    }

    public static Either<ArgumentRelatedValidationErrors, ForwardEmailDomainName> fromFullEmail(final String email) {
        final int at = email == null ? -1 : email.lastIndexOf('@');
        if (at < 0) {
            return failure(ValidationErrorCode.NOT_AN_ALLOWED_VALUE);
        }
        return from(email.substring(at + 1));
    }

    private static Either<ArgumentRelatedValidationErrors, ForwardEmailDomainName> failure(final ValidationErrorCode code) {
        return Result.fail(ArgumentRelatedValidationErrors.from(ConnectionArgumentNameCode.FORWARD_EMAIL_DOMAIN, code));
    }
}
