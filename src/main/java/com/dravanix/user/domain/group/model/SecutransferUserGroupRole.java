/*
 * A role that a user group grants its members, e.g. ROLE_SECUROOMS_USER. Members sign in with the
 * roles of all their groups.
 */
package com.dravanix.user.domain.group.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroupRole {

    /**
     * The limit counts Java chars of the trimmed role.
     */
    public static final int MAX_LENGTH = 255;

    @NonNull String role;

    /**
     * The checks run in order (blank, length, inner whitespace), and the first one that fails
     * decides the error code.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserGroupRole> from(String role) {
        if (role == null || role.isBlank()) {
            // Null, empty and whitespace-only roles are rejected before trimming, so the later
            // checks always see text.
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.BLANK));
        }
        final var trimmed = role.trim();
        // Example: " ROLE_A " trims to "ROLE_A" and is measured at 6 chars; only a role longer
        // than 255 chars after trimming fails here.
        if (trimmed.length() > MAX_LENGTH) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        // Trimming removed the outer whitespace, so any whitespace that is left lies inside the
        // role. Example: "ROLE A" fails with CONTAINS_INVALID_CHARACTER, while " ROLE_A " passes
        // as "ROLE_A".
        if (trimmed.chars().anyMatch(Character::isWhitespace)) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.NAME, ValidationErrorCode.CONTAINS_INVALID_CHARACTER));
        }
        return Result.success(new SecutransferUserGroupRole(trimmed));
    }
}
