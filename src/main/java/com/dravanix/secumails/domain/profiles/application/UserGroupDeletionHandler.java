/*
 * Removes a deleted user group from every profile that references it. ProfileUserGroupReader finds
 * the affected profiles, each profile drops the group through its own domain method, and
 * ProfileWriter saves each one.
 */
package com.dravanix.secumails.domain.profiles.application;

import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Handles the event of a user group deletion.
 */
@Service
@AllArgsConstructor
@Log4j2
public class UserGroupDeletionHandler {

    private final ProfileUserGroupReader profileUserGroupReader;
    private final ProfileWriter profileWriter;

    /**
     * Processes the deletion of a user group by finding all associated profiles
     * and removing the group reference from them.
     *
     * @param userGroupId The UUID of the user group that was deleted.
     */
    public void handleUserGroupDeletion(UUID userGroupId) {
        log.info("Handling deletion of user group with UUID: {}", userGroupId);

        // 1. Find all profiles that have this user group configured
        List<Profile> affectedProfiles = profileUserGroupReader.findAllProfilesForUserGroup(
                UserGroupId.from(userGroupId));

        // The early return only adds a log line for the empty case, since the loop would do
        // nothing anyway.
        if (affectedProfiles.isEmpty()) {
            log.info("No profiles found referencing deleted user group UUID: {}", userGroupId);
            return;
        }

        // 2. For each affected profile, remove the user group reference and save the
        // profile
        for (Profile profile : affectedProfiles) {
            log.debug("Removing user group with UUID: '{}' from profile with UUID: '{}'",
                    userGroupId,
                    profile.getId().getId());
            // Each profile is written by its own saveOrUpdate call right after the group is
            // removed, in the order the reader returned them.
            profile.removeUserGroup(UserGroupId.from(userGroupId));
            profileWriter.saveOrUpdate(profile);
        }
    }
}
