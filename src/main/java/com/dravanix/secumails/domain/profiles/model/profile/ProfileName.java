/*
 * Wraps a validated profile name. from returns either the name or a validation error tagged
 * PROFILE_NAME, and the private constructor keeps from as the only way to build one.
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
public class ProfileName {

    @NonNull
    String name;

    public static Either<ArgumentRelatedValidationErrors, ProfileName> from(final String name) {

        // Only blankness is checked, and null counts as blank. There is no length limit and the
        // value is stored untrimmed, so " Sales " keeps its spaces.
        if (StringUtils.isBlank(name)) {
            return failure(ValidationErrorCode.BLANK);
        }

        return Result.success(new ProfileName(name));
    }

    private static Either<ArgumentRelatedValidationErrors, ProfileName> failure(final ValidationErrorCode errorCode) {
        return Result.fail(ArgumentRelatedValidationErrors.from(ProfileArgumentNameCode.PROFILE_NAME, errorCode));
    }

}
