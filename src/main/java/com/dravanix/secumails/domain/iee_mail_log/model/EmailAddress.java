/*
 * Turns raw input into a normalized e-mail value. from trims the input and rejects blank or
 * syntactically invalid text with an EMAIL-tagged validation error; otherwise it wraps the
 * lower-cased address through the private constructor.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EmailAddress {
    @NonNull String value;

    public static Either<ArgumentRelatedValidationErrors, EmailAddress> from(final String emailAddress) {
        // Trimming first means input made only of whitespace counts as BLANK rather than INVALID,
        // and null skips the trim.
        final var trimmed = emailAddress == null ? null : emailAddress.trim();
        if (StringUtils.isBlank(trimmed)) {
            return makeFailure(ValidationErrorCode.BLANK);
        }
        if (!EmailValidator.getInstance().isValid(trimmed)) {
            return makeFailure(ValidationErrorCode.INVALID);
        }
        return Result.success(new EmailAddress(trimmed.toLowerCase(Locale.ROOT)));
    }

    private static Either<ArgumentRelatedValidationErrors, EmailAddress> makeFailure(
            final ValidationErrorCode validationErrorCode
    ) {
        return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.EMAIL, validationErrorCode));
    }
}
