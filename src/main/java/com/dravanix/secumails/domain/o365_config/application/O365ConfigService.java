/*
 * Serves O365 profile operations by handing them to ProfileService under the fixed consumer key,
 * passing incoming flat configurations through O365RuleConfigurationAcl first and turning stored
 * profiles back into flat configurations for output. Create and update convert the configuration
 * before touching ProfileService, so an invalid configuration returns its error with nothing
 * saved. After a successful create, update or delete, the shared O365ConfigurationVersionHolder is
 * refreshed. A failed operation leaves it as it was.
 */
package com.dravanix.secumails.domain.o365_config.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.o365_config.O365ConfigurationVersionHolder;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ConfigurationDTO;
import com.dravanix.secumails.domain.profiles.application.ProfileService;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;

import io.vavr.control.Either;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class O365ConfigService {

    /**
     * Passed to every ProfileService call here that takes a consumer key. getProfile,
     * updateProfile and deleteProfile identify the profile by UUID alone, so no key is sent there.
     */
    private static final String CONSUMER_KEY = "O365";

    private final ProfileService profileService;
    private final O365ConfigurationVersionHolder o365ConfigurationVersionHolder;
    private final O365RuleConfigurationAcl ruleConfigurationAcl;

    /**
     * Same query as listProfiles except that the flag is true. Each entry is its own Either, so
     * one failing profile shows up as a Left in the list without failing the others.
     */
    public List<Either<ProfileError, Profile>> listProfilesWithGroupNames() {
        return profileService.listProfiles(CONSUMER_KEY, true);
    }

    public List<Either<ProfileError, Profile>> listProfiles() {
        return profileService.listProfiles(CONSUMER_KEY, false);
    }

    public List<UserGroup> listAvailableUserGroups() {
        return profileService.getAvailableUserGroups(CONSUMER_KEY);
    }

    public Either<ProfileError, Profile> createProfile(String profileName, Set<UUID> userGroupsUuids,
                                                       Set<ConfigurationDTO> configurations) {
        // A null or empty set converts to a successful null configuration, which is then handed to
        // ProfileService as is.
        var configurationDto = ruleConfigurationAcl.toDomainConfiguration(configurations);
        if (Result.hasFailed(configurationDto)) {
            return Result.fail(Result.getFailure(configurationDto));
        }

        var result =
                profileService.createProfile(
                        profileName, CONSUMER_KEY, userGroupsUuids, Result.getSuccess(configurationDto));
        // The refresh happens only on success, so a rejected create does not move the
        // configuration version.
        if (Result.hasSucceeded(result)) {
            o365ConfigurationVersionHolder.refresh();
        }
        return result;
    }

    public Either<ProfileError, Profile> getProfile(UUID profileUuid) {
        // Looks up by UUID alone with the flag set to true, the same flag value that
        // listProfilesWithGroupNames uses.
        return profileService.getProfile(profileUuid, true);
    }

    public Either<ProfileError, Profile> updateProfile(
            UUID profileUuid,
            String name,
            Set<UUID> userGroupsUuids,
            Set<ConfigurationDTO> configurations) {

        var configurationDto = ruleConfigurationAcl.toDomainConfiguration(configurations);
        if (Result.hasFailed(configurationDto)) {
            return Result.fail(Result.getFailure(configurationDto));
        }

        var result =
                profileService.updateProfile(
                        profileUuid, name, userGroupsUuids, Result.getSuccess(configurationDto));
        if (Result.hasSucceeded(result)) {
            o365ConfigurationVersionHolder.refresh();
        }
        return result;
    }

    public Either<ProfileError, Boolean> deleteProfile(UUID profileUuid) {
        Either<ProfileError, Boolean> result = profileService.deleteProfile(profileUuid);
        // The result carries a Boolean, but only success of the Either is checked, so a Right
        // holding false still triggers a refresh.
        if (Result.hasSucceeded(result)) {
            o365ConfigurationVersionHolder.refresh();
        }

        return result;
    }

    /**
     * Returns an empty list when the profile has no rule configuration, otherwise a single-element
     * list.
     */
    public List<ConfigurationDTO> toConfigurationDTOs(Profile profile) {
        return ruleConfigurationAcl.toFlatConfiguration(profile);
    }
}
