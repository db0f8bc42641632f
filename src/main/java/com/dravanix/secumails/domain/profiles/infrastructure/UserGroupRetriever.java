/*
 * Port for resolving user group UUIDs into full UserGroups. ProfileDatabaseRepository calls it
 * only when group names are requested, and a Left it returns becomes that profile's mapping
 * failure.
 */
package com.dravanix.secumails.domain.profiles.infrastructure;

import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;

import io.vavr.control.Either;

import java.util.Set;
import java.util.UUID;

public interface UserGroupRetriever {

    Either<ProfileError, Set<UserGroup>> getUserGroups(final Set<UUID> userGroups);

}
