/*
 * Models a mutable profile with a fixed id and creation time, plus a name, a consumer key, a set
 * of user groups and an optional rule configuration. Callers build a new profile with create, or
 * rebuild a stored one with from. They then change it in place through the update and remove
 * methods, which all work on the one group set the profile owns.
 */
package com.dravanix.secumails.domain.profiles.model.profile;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationError;
import com.dravanix.secumails.domain.profiles.model.error.ConfigurationErrorCode;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfiguration;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Profile {

    @NonNull
    private final ProfileId id;
    @NonNull
    private ProfileName name;
    @NonNull
    private ProfileConsumerKey consumerKey;
    /**
     * Both factories pass the constructor a fresh HashSet, so the profile owns this set and later
     * changes the caller makes to its own set never reach it; updates mutate this same instance
     * rather than replacing it.
     */
    @NonNull
    private Set<UserGroup> userGroups;
    private RuleConfiguration ruleConfiguration;

    @NonNull
    private final UniformPreciseTime createdAt;
    @NonNull
    private UniformPreciseTime updatedAt;

    public static Profile create(final ProfileName name,
                                 final ProfileConsumerKey consumerKey,
                                 final Set<UserGroup> userGroups,
                                 final RuleConfiguration ruleConfiguration) {
        // The id comes from ProfileId.create and both timestamps from now(). Lombok's @NonNull
        // checks in the private constructor throw NullPointerException on a null name or key, and
        // new HashSet throws on null groups.
        return new Profile(ProfileId.create(),
                name,
                consumerKey,
                new HashSet<>(userGroups),
                ruleConfiguration,
                UniformPreciseTime.now(),
                UniformPreciseTime.now());
    }

    public static Profile from(final ProfileId profileId,
                               final ProfileName name,
                               final ProfileConsumerKey consumerKey,
                               final Set<UserGroup> userGroups,
                               final RuleConfiguration ruleConfiguration,
                               final UniformPreciseTime createdAt,
                               final UniformPreciseTime updatedAt) {
        return new Profile(profileId, name, consumerKey, new HashSet<>(userGroups), ruleConfiguration, createdAt, updatedAt);
    }

    public void updateName(final ProfileName name) {
        this.name = name;
        this.updatedAt = UniformPreciseTime.now();
    }

    /**
     * Null or empty input fails with CONFIGURATION_NOT_VALID and leaves the current groups
     * untouched. Otherwise the contents are replaced inside the existing set and the result is
     * true.
     */
    public Either<ConfigurationError, Boolean> updateUserGroups(final Set<UserGroup> userGroups) {
        if (userGroups == null || userGroups.isEmpty()) {
            return Result.fail(ConfigurationDomainError.from(ConfigurationErrorCode.CONFIGURATION_NOT_VALID));
        }
        this.userGroups.clear();
        this.userGroups.addAll(userGroups);
        this.updatedAt = UniformPreciseTime.now();
        return Result.success(Boolean.TRUE);
    }

    public boolean removeUserGroup(final UserGroupId userGroupId) {
        // Matches on the inner id values rather than on UserGroupId equality. Returns true if at
        // least one group was removed and false if none matched.
        final boolean removed = userGroups.removeIf(g -> g.getId().getId().equals(userGroupId.getId()));
        if (removed) {
            this.updatedAt = UniformPreciseTime.now();
        }
        return removed;
    }

    public void updateRuleConfiguration(final RuleConfiguration newConfig) {
        // A null argument is ignored, so this method can replace the configuration but never clear
        // it.
        if (newConfig == null) {
            return;
        }
        this.ruleConfiguration = newConfig;
        this.updatedAt = UniformPreciseTime.now();
    }
}
