/*
 * Defines the read side of profile storage used by ProfileService, with a flag that also loads the
 * names of assigned user groups.
 */
package com.dravanix.secumails.domain.profiles.application;

import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileConsumerKey;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

public interface ProfileReader {
    /**
     * Returns one Either per profile, so a single entry can fail without failing the whole list.
     */
    List<Either<ProfileError, Profile>> listProfiles(ProfileConsumerKey consumerKey, boolean includeAssignedGroupNames);
    /**
     * An empty Optional means no profile has that id, which ProfileService turns into
     * PROFILE_NOT_FOUND.
     */
    Optional<Profile> findBy(ProfileId profileId, boolean includeAssignedGroupNames);
}
