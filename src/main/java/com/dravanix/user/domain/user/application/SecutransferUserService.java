/*
 * Looks up a user by e-mail address: an invalid address fails with INVALID, an unknown one with
 * DOES_NOT_EXIST.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDomainError;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserError;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SecutransferUserService {

    private final SecutransferUsers secutransferUsers;

    public Either<SecutransferUserError, SecutransferUser> secutransferUser(String email) {
        final var parsedEmail = SecutransferUserEmail.from(email);
        if (Result.hasFailed(parsedEmail)) {
            // The e-mail's own validation details are dropped, and the caller gets only INVALID.
            return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.INVALID));
        }
        return secutransferUsers.findBy(Result.getSuccess(parsedEmail))
                .<Either<SecutransferUserError, SecutransferUser>>map(Result::success)
                .orElseGet(() -> Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.DOES_NOT_EXIST)));
    }
}
