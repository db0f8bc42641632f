/*
 * Looks up a user by address through the user service and maps it into this domain's User,
 * carrying the id and public key information.
 */
package com.dravanix.trust_networks.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.user.model.PublicKeyInformation;
import com.dravanix.trust_networks.domain.user.model.User;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.trust_networks.domain.user.model.error.UserDomainError;
import com.dravanix.trust_networks.domain.user.model.error.UserError;
import com.dravanix.trust_networks.domain.user.model.error.UserErrorCode;
import com.dravanix.user.domain.user.application.SecutransferUserService;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserInformationService {

    private final SecutransferUserService secutransferUserService;

    public Either<UserError, User> loadUserByAddress(final String address) {
        final var foundRecipient = secutransferUserService.secutransferUser(address);
        if (Result.hasSucceeded(foundRecipient)) {
            final var secutransferUser = Result.getSuccess(foundRecipient);
            return Result.success(
                    User.from(
                            UserId.from(secutransferUser.getId().getId()),
                            PublicKeyInformation.from(
                                    secutransferUser.getPublicKeyInformation().getPublicKey().orElse(null),
                                    secutransferUser.getPublicKeyInformation().getPublicKeyHash().orElse(null)
                            )
                    )
            );
        }

        // Every failed lookup, whatever its reason, is reported as USER_NOT_FOUND.
        return Result.fail(UserDomainError.from(UserErrorCode.USER_NOT_FOUND));
    }

}
