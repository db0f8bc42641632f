/*
 * Defines profile persistence, where delete reports through its boolean whether the profile was
 * removed.
 */
package com.dravanix.secumails.domain.profiles.application;

import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileId;

public interface ProfileWriter {

    void saveOrUpdate(Profile profile);
    boolean delete(ProfileId profileId);

}
