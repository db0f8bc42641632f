/*
 * Resolves the currently authenticated user and admits them only if they are a system
 * administrator. It returns an AdminUser or a UserError. A missing user yields
 * USER_IS_NOT_AUTHENTICATED, and a non-admin yields the trust-network authorization error.
 */
package com.dravanix.trust_networks.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.user.model.AdminUser;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.trust_networks.domain.user.model.error.UserDomainError;
import com.dravanix.trust_networks.domain.user.model.error.UserError;
import com.dravanix.trust_networks.domain.user.model.error.UserErrorCode;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.application.IsSysAdminService;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AuthenticationService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final IsSysAdminService isSysAdminService;

    public Either<UserError, AdminUser> findCurrentlyAuthenticatedAdmin() {
        final var found = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
        if (found.isEmpty()) {
            return Result.fail(UserDomainError.from(UserErrorCode.USER_IS_NOT_AUTHENTICATED));
        }

        final var currentUser = found.get();

        // The admin check runs only after authentication has succeeded, so the two errors stay
        // distinct.
        final var isSysAdmin = isSysAdminService.isSysAdmin(currentUser.getId());
        if (!isSysAdmin) {
            return Result.fail(UserDomainError.from(UserErrorCode.USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_TRUST_NETWORK));
        }

        // Converts the user service's identifier into this domain's UserId by unwrapping its raw
        // id.
        final var adminUser = AdminUser.from(UserId.from(currentUser.getId().getId()));

        return Result.success(adminUser);
    }

}
