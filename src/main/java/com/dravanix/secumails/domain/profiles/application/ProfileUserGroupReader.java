/*
 * Defines the queries that link profiles to user groups: the groups assigned under a consumer key,
 * used by ProfileService, and the profiles that reference one group, used by
 * UserGroupDeletionHandler.
 */
package com.dravanix.secumails.domain.profiles.application;

import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileConsumerKey;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;

import java.util.List;

public interface ProfileUserGroupReader {
    List<UserGroup> findAllAssignedUserGroups(ProfileConsumerKey consumerKey);
    List<Profile> findAllProfilesForUserGroup(UserGroupId userGroupId);
}
