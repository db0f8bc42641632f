/*
 * Exposes UserGroupLoader to the profiles domain through UserGroupRetriever, translating the
 * loader's not-found failures into ProfileError codes and passing loaded groups through unchanged.
 */
package com.dravanix.secumails.domain.profiles.application;

import com.dravanix.secumails.domain.profiles.infrastructure.UserGroupRetriever;
import com.dravanix.secumails.domain.profiles.model.error.ProfileDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileErrorCode;
import com.dravanix.secumails.domain.usergroup.application.UserGroupLoader;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;

import io.vavr.control.Either;

import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Implementation of UserGroupRetriever that delegates to UserGroupLoader
 * and maps user group errors to ProfileErrors.
 */
@Service
@AllArgsConstructor
public class UserGroupRetrieverImpl implements UserGroupRetriever {

    private final UserGroupLoader userGroupLoader;

    @Override
    public Either<ProfileError, Set<UserGroup>> getUserGroups(Set<UUID> userGroupUuids) {
        return userGroupLoader.getUserGroups(userGroupUuids)
                .mapLeft(e -> switch (e.getReason()) {
                    case USERGROUP_NOT_FOUND -> ProfileDomainError.from(ProfileErrorCode.USERGROUP_NOT_FOUND);
                    case SOME_USERGROUPS_NOT_FOUND ->
                        ProfileDomainError.from(ProfileErrorCode.SOME_USERGROUPS_NOT_FOUND);
                    // Any other reason throws IllegalStateException from inside the mapLeft
                    // lambda, so it escapes getUserGroups as an exception rather than a Left;
                    // ProfileService.loadUserGroups maps the same reasons the same way.
                    default -> throw new IllegalStateException("Unexpected value: " + e.getReason());
                });
    }
}
