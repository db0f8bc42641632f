/*
 * Runs the profile use cases: listing, creating, reading, updating and deleting profiles, and
 * finding user groups not yet assigned to any profile. Raw inputs are first validated into value
 * objects such as ProfileName and ProfileConsumerKey, user group UUIDs are resolved through
 * UserGroupLoader, and rule configuration DTOs are mapped to domain RuleConfiguration objects.
 * Each method returns a failed Either at the first invalid input instead of throwing, and
 * ProfileWriter is called only after every check has passed. Reads go through ProfileReader and
 * ProfileUserGroupReader.
 */
package com.dravanix.secumails.domain.profiles.application;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.profiles.application.dto.IfThenBlockDto;
import com.dravanix.secumails.domain.profiles.application.dto.RuleConfigurationDto;
import com.dravanix.secumails.domain.profiles.model.configuration.ConfigurationValue;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationError;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileValidationError;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileConsumerKey;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileId;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileName;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.ConstantRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.IfThenRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfiguration;
import com.dravanix.secumails.domain.usergroup.application.UserGroupLoader;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ProfileService {

    /**
     * The four collaborators arrive through the Lombok all-args constructor, which Spring uses for
     * injection.
     */
    private final ProfileReader profileReader;
    private final ProfileWriter profileWriter;
    private final ProfileUserGroupReader profileUserGroupReader;
    private final UserGroupLoader userGroupLoader;

    /**
     * Lists profiles without user group names by delegating to the overload below with false.
     */
    public List<Either<ProfileError, Profile>> listProfiles(String consumerKey) {
        return listProfiles(consumerKey, false);
    }

    public List<Either<ProfileError, Profile>> listProfiles(String consumerKey, boolean includeUserGroupNames) {
        var consumerKeyResult = ProfileConsumerKey.from(consumerKey);
        // An invalid consumer key yields a one-element list holding the failure rather than an
        // empty list, so callers must inspect each element even to detect bad input.
        if (hasFailed(consumerKeyResult)) {
            // Wrap validation error in a list for consistency
            return List
                    .of(Result.fail(
                            ProfileValidationError.from(
                                    ProfileErrorCode.PROFILE_CONSUMER_KEY_NOT_VALID,
                                    getFailure(consumerKeyResult))));
        }
        // With a valid key, the reader's per-profile results are returned unchanged.
        return profileReader.listProfiles(getSuccess(consumerKeyResult), includeUserGroupNames);
    }

    /**
     * Validates in a fixed order (name, consumer key, user groups, configuration) and returns the
     * first failure, so a request with both a bad name and a bad key reports only
     * PROFILE_NAME_NOT_VALID.
     */
    public Either<ProfileError, Profile> createProfile(String name,
            String consumerKey,
            Set<UUID> userGroupsUuids,
            RuleConfigurationDto configurationDto) {
        // Validate Inputs
        var profileNameResult = ProfileName.from(name);
        if (hasFailed(profileNameResult)) {
            return Result.fail(
                    ProfileValidationError.from(
                            ProfileErrorCode.PROFILE_NAME_NOT_VALID,
                            getFailure(profileNameResult)));
        }

        var consumerKeyResult = ProfileConsumerKey.from(consumerKey);
        if (hasFailed(consumerKeyResult)) {
            return Result.fail(
                    ProfileValidationError.from(
                            ProfileErrorCode.PROFILE_CONSUMER_KEY_NOT_VALID,
                            getFailure(consumerKeyResult)));
        }

        Set<UserGroup> userGroups;
        // A null or empty UUID set skips the loader entirely and gives the new profile no groups.
        if (userGroupsUuids == null || userGroupsUuids.isEmpty()) {
            userGroups = Set.of();
        } else {
            Either<ProfileError, Set<UserGroup>> userGroupsResult = loadUserGroups(userGroupsUuids);
            if (hasFailed(userGroupsResult)) {
                // The failure arrives already translated to a ProfileErrorCode by loadUserGroups.
                return Result.fail(getFailure(userGroupsResult));
            }
            userGroups = getSuccess(userGroupsResult);
        }

        // Handle configuration
        RuleConfiguration configuration = null;
        // A null configuration is allowed and creates the profile with a null RuleConfiguration.
        if (configurationDto != null) {
            var res = tryToMapRuleConfiguration(configurationDto);
            if (hasFailed(res)) {
                // The specific ConfigurationError is discarded, so callers only ever see
                // INVALID_CONFIGURATION.
                return Result.fail(ProfileDomainError.from(ProfileErrorCode.INVALID_CONFIGURATION));
            }
            configuration = getSuccess(res);
        }

        var savedProfile = Profile.create(
                getSuccess(profileNameResult),
                getSuccess(consumerKeyResult),
                userGroups,
                configuration);
        // The profile is saved only after every check has passed, and the same instance that was
        // saved is returned.
        profileWriter.saveOrUpdate(savedProfile);
        return Result.success(savedProfile);
    }

    public Either<ProfileError, Profile> getProfile(UUID profileUuid) {
        return getProfile(profileUuid, false);
    }

    /**
     * An empty Optional from the reader becomes PROFILE_NOT_FOUND; the explicit type witness on
     * Result::success keeps the mapped value typed as the Either this method returns.
     */
    public Either<ProfileError, Profile> getProfile(UUID profileUuid, boolean includeUserGroupNames) {
        return profileReader.findBy(ProfileId.from(profileUuid), includeUserGroupNames)
                .map(Result::<ProfileError, Profile>success)
                .orElseGet(() -> Result.fail(ProfileDomainError.from(ProfileErrorCode.PROFILE_NOT_FOUND)));
    }

    /**
     * Applies a partial update where a null name, a null or empty group set, or a null
     * configuration leaves that part unchanged, so this method cannot clear a profile's user
     * groups.
     */
    public Either<ProfileError, Profile> updateProfile(UUID profileId,
            String name,
            Set<UUID> userGroupsUuids,
            RuleConfigurationDto configurationDto) {
        // Loads the profile without group names; a missing profile returns its PROFILE_NOT_FOUND
        // failure as is.
        var existing = getProfile(profileId);
        if (existing.isLeft()) {
            return Either.left(existing.getLeft());
        }
        var profile = existing.get();

        if (name != null) {
            var profileNameResult = ProfileName.from(name);
            if (hasFailed(profileNameResult)) {
                return Result.fail(
                        ProfileValidationError.from(
                                ProfileErrorCode.PROFILE_NAME_NOT_VALID,
                                getFailure(profileNameResult)));
            }
            // Changes are applied to the loaded object one step at a time, and if a later step
            // fails the method returns before saveOrUpdate, so nothing is written.
            profile.updateName(getSuccess(profileNameResult));
        }

        if (CollectionUtils.isNotEmpty(userGroupsUuids)) {
            Either<ProfileError, Set<UserGroup>> userGroupsResult = loadUserGroups(userGroupsUuids);
            if (hasFailed(userGroupsResult)) {
                return Result.fail(getFailure(userGroupsResult));
            }

            // Passes the loaded groups to the domain object, and if it rejects them the failure is
            // reported with the same INVALID_CONFIGURATION code used for configuration errors.
            var updateResult = profile.updateUserGroups(getSuccess(userGroupsResult));
            if (hasFailed(updateResult)) {
                return Result.fail(ProfileDomainError.from(ProfileErrorCode.INVALID_CONFIGURATION));
            }
        }

        if (configurationDto != null) {
            var resultMapped = tryToMapRuleConfiguration(configurationDto);
            if (hasFailed(resultMapped)) {
                return Result.fail(ProfileDomainError.from(ProfileErrorCode.INVALID_CONFIGURATION));
            }
            profile.updateRuleConfiguration(getSuccess(resultMapped));
        }

        // The profile is written once, after all requested changes have been applied.
        profileWriter.saveOrUpdate(profile);
        return Result.success(profile);

    }

    public Either<ProfileError, Boolean> deleteProfile(UUID profileUuid) {
        // Existence is checked first, so a missing profile gives PROFILE_NOT_FOUND, while a writer
        // that returns false gives PROFILE_COULD_NOT_BE_DELETED.
        var profileOptional = profileReader.findBy(ProfileId.from(profileUuid), false);
        if (profileOptional.isEmpty()) {
            return Result.fail(ProfileDomainError.from(ProfileErrorCode.PROFILE_NOT_FOUND));
        }

        var deleted = profileWriter.delete(profileOptional.get().getId());
        if (deleted) {
            return Result.success(Boolean.TRUE);
        }
        return Result.fail(ProfileDomainError.from(ProfileErrorCode.PROFILE_COULD_NOT_BE_DELETED));
    }

    /**
     * Returns every group from the loader whose UUID is not assigned to a profile of this consumer
     * key, comparing raw UUIDs. For example, if groups A, B and C exist and only B is assigned,
     * the result is A and C in the loader's order.
     */
    public List<UserGroup> getAvailableUserGroups(String consumerKey) {
        var consumerKeyResult = ProfileConsumerKey.from(consumerKey);
        // Unlike listProfiles, an invalid key gives an empty list rather than an error.
        if (hasFailed(consumerKeyResult)) {
            return List.of();
        }

        // Get all user groups already assigned to profiles
        var assignedUserGroups = profileUserGroupReader
                .findAllAssignedUserGroups(getSuccess(consumerKeyResult))
                .stream()
                .map(userGroup -> userGroup.getId().getId())
                .collect(Collectors.toSet());

        // Get all user groups
        return userGroupLoader.getAllUserGroups()
                .stream()
                .filter(userGroup -> !assignedUserGroups.contains(userGroup.getId().getId()))
                .toList();
    }

    /**
     * Maps the application DTO to a domain RuleConfiguration, turning each rejection into a
     * ConfigurationError instead of an exception.
     */
    private Either<ConfigurationError, RuleConfiguration> tryToMapRuleConfiguration(
            RuleConfigurationDto dto) {
        // Null maps to a successful null, matching how createProfile treats an absent
        // configuration.
        if (Objects.isNull(dto)) {
            return Result.success(null);
        }

        // The switch has no default, so it compiles only while these two record patterns cover
        // every RuleConfigurationDto variant; adding a variant needs a new case here.
        return switch (dto) {
            // A Constant value that ConfigurationValue rejects becomes CONFIGURATION_NOT_VALID,
            // and the original error is not kept.
            case RuleConfigurationDto.Constant(String value) -> ConfigurationValue.from(value).fold(
                    error -> Result
                            .<ConfigurationError, RuleConfiguration>fail(ConfigurationDomainError
                                    .from(ConfigurationErrorCode.CONFIGURATION_NOT_VALID)),
                    configurationValue -> Result.<ConfigurationError, RuleConfiguration>success(
                            ConstantRuleConfiguration.from(configurationValue)));
            case RuleConfigurationDto.IfThen(List<IfThenBlockDto> blocks) -> {
                try {
                    // A null or empty block list is rejected with RULE_CONFIGURATION_NOT_VALID,
                    // the same code used for blocks that fail to convert.
                    if (blocks == null || blocks.isEmpty()) {
                        yield Result
                                .fail(ConfigurationDomainError
                                        .from(ConfigurationErrorCode.RULE_CONFIGURATION_NOT_VALID));
                    }

                    // Blocks keep their input order; an IllegalArgumentException from converting a
                    // block or building the configuration is caught below, while other exceptions
                    // propagate.
                    yield Result
                            .success(IfThenRuleConfiguration.from(blocks.stream().map(IfThenBlockDto::toModel)
                                    .toList()));

                } catch (IllegalArgumentException ex) {
                    yield Result.fail(ConfigurationDomainError.from(ConfigurationErrorCode.RULE_CONFIGURATION_NOT_VALID));
                }
            }
        };
    }

    /**
     * Loads the user groups with the given UUIDs.
     * 
     * @param userGroupUuids the UUIDs of user groups to load
     * @return Either containing Set<UserGroup> if successful, or ProfileError with
     *         specific message if user group not found
     */
    private Either<ProfileError, Set<UserGroup>> loadUserGroups(Set<UUID> userGroupUuids) {
        var userGroupsResult = userGroupLoader.getUserGroups(userGroupUuids);

        if (hasFailed(userGroupsResult)) {
            // Translates the two not-found reasons from the user group domain into the matching
            // ProfileErrorCode values.
            return switch (getFailure(userGroupsResult).getReason()) {
                case USERGROUP_NOT_FOUND ->
                    Result.fail(
                            ProfileDomainError.from(ProfileErrorCode.USERGROUP_NOT_FOUND));
                case SOME_USERGROUPS_NOT_FOUND ->
                    Result.fail(
                            ProfileDomainError.from(
                                    ProfileErrorCode.SOME_USERGROUPS_NOT_FOUND));
                // Any other reason throws IllegalStateException instead of returning a failed
                // Either, so callers get an exception here.
                default ->
                    throw new IllegalStateException("Unexpected value: " + getFailure(userGroupsResult));
            };

        }

        // Each loaded group is rebuilt with UserGroup.from from its UUID alone and collected into
        // a set, unlike UserGroupRetrieverImpl, which passes the loaded groups through as they
        // are.
        return Result.success(
                userGroupsResult.get()
                        .stream()
                        .map(userGroupDTO -> UserGroup.from(
                                UserGroupId.from(userGroupDTO.getId().getId())))
                        .collect(Collectors.toSet()));
    }
}
