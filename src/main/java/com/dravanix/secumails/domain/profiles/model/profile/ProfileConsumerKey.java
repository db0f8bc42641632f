/*
 * Wraps a validated consumer key string. from is the only way to build one and returns either the
 * key or a validation error tagged PROFILE_CONSUMER_KEY.
 */
package com.dravanix.secumails.domain.profiles.model.profile;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileArgumentNameCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ProfileConsumerKey {

    @NonNull
    String value;

    public static Either<ArgumentRelatedValidationErrors, ProfileConsumerKey> from(final String value) {

        // isBlank is true for null, so null gives BLANK instead of the NullPointerException from
        // @NonNull. Input of only whitespace is also BLANK before its length is checked.
        if (StringUtils.isBlank(value)) {
            return failure(ValidationErrorCode.BLANK);
        }

        // The limit is 20 characters, counted without trimming: a 20-character key passes and a
        // 21-character key fails with LONGER_THAN_ALLOWED.
        if (value.length()>20) {
            return failure(ValidationErrorCode.LONGER_THAN_ALLOWED);
        }

        return Result.success(new ProfileConsumerKey(value));
    }

    private static Either<ArgumentRelatedValidationErrors, ProfileConsumerKey> failure(final ValidationErrorCode errorCode) {
        return Result.fail(ArgumentRelatedValidationErrors.from(ProfileArgumentNameCode.PROFILE_CONSUMER_KEY, errorCode));
    }

}
