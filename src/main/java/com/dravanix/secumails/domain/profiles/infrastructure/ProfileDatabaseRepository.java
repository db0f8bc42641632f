/*
 * Persists and loads profiles through entity repositories, serving as the profile domain's reader
 * and writer ports. Writes go through saveOrUpdate, which loads or creates the
 * ProfileDatabaseEntity, replaces its user groups and merges the rule configuration, reusing
 * existing block and rule entities by UUID. Reads go through tryToMapFromEntity, which rebuilds
 * the rule configuration and optionally resolves group names via UserGroupRetriever. A retrieval
 * failure there is reported as a Left ProfileError. Transactions are read-only by default; save
 * and delete open writable ones.
 */
package com.dravanix.secumails.domain.profiles.infrastructure;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.profiles.application.ProfileReader;
import com.dravanix.secumails.domain.profiles.application.ProfileUserGroupReader;
import com.dravanix.secumails.domain.profiles.application.ProfileWriter;
import com.dravanix.secumails.domain.profiles.infrastructure.db.IfThenBlockDatabaseEntity;
import com.dravanix.secumails.domain.profiles.infrastructure.db.ProfileDatabaseEntity;
import com.dravanix.secumails.domain.profiles.infrastructure.db.ProfileEntityRepository;
import com.dravanix.secumails.domain.profiles.infrastructure.db.ProfileUserGroupDatabaseEntity;
import com.dravanix.secumails.domain.profiles.infrastructure.db.ProfileUserGroupEntityRepository;
import com.dravanix.secumails.domain.profiles.infrastructure.db.RuleDatabaseEntity;
import com.dravanix.secumails.domain.profiles.model.configuration.ConfigurationValue;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileConsumerKey;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileId;
import com.dravanix.secumails.domain.profiles.model.profile.ProfileName;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlock;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlockId;
import com.dravanix.secumails.domain.profiles.model.rule.OrderNumber;
import com.dravanix.secumails.domain.profiles.model.rule.Rule;
import com.dravanix.secumails.domain.profiles.model.rule.RuleId;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.ConstantRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.IfThenRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfigType;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfiguration;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupId;

import io.vavr.control.Either;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class ProfileDatabaseRepository implements ProfileReader, ProfileWriter, ProfileUserGroupReader {

    private final ProfileEntityRepository profileEntityRepository;

    private final ProfileUserGroupEntityRepository profileUserGroupEntityRepository;

    /**
     * Consulted only when a caller asks for group names; otherwise groups are built from their
     * stored UUIDs alone.
     */
    private final UserGroupRetriever userGroupRetriever;


    @Override
    public List<UserGroup> findAllAssignedUserGroups(ProfileConsumerKey consumerKey) {
        // Reads group UUIDs straight from the profile-user-group query without loading profiles,
        // and wraps each as an ID-only UserGroup.
        return this.profileUserGroupEntityRepository.findAssignedUserGroupUuidsByConsumerKey(consumerKey.getValue())
                .stream()
                .map(id -> UserGroup.from(UserGroupId.from(id)))
                .toList();
    }

    @Override
    public List<Either<ProfileError, Profile>> listProfiles(ProfileConsumerKey consumerKey, boolean withGroupNames) {
        // Unlike findBy, mapping failures stay in the list as Left entries, one per profile
        // entity, in repository order.
        return profileEntityRepository.findAllByConsumerKey(consumerKey.getValue()).stream()
                .map(entity -> tryToMapFromEntity(entity, withGroupNames))
                .toList();
    }

    @Override
    public Optional<Profile> findBy(ProfileId profileId, boolean withGroupNames) {
        // A profile whose user groups cannot be retrieved is filtered out, so the caller gets an
        // empty Optional, the same as for an unknown id.
        return profileEntityRepository.findByUuid(profileId.getId())
                .map(entity -> tryToMapFromEntity(entity, withGroupNames))
                .filter(Result::hasSucceeded)
                .map(Result::getSuccess);
    }

    @Override
    @Transactional
    public void saveOrUpdate(Profile profile) {
        // An unknown id creates a new entity stamped with the domain createdAt; for an existing
        // entity the stored creation time is left untouched.
        final var entity = profileEntityRepository.findByUuid(profile.getId().getId())
                .orElseGet(() -> new ProfileDatabaseEntity(profile.getId().getId(), profile.getCreatedAt().toEpochMilli()));

        // Update scalar fields
        entity.setName(profile.getName().getName());
        entity.setConsumerKey(profile.getConsumerKey().getValue());

        // Replace user groups entirely
        entity.getUserGroups().clear();
        // Fresh ProfileUserGroupDatabaseEntity objects are built on every save rather than reusing
        // the previous ones.
        entity.getUserGroups().addAll(
                profile.getUserGroups().stream()
                        .map(ug -> new ProfileUserGroupDatabaseEntity(ug.getId().getId()))
                        .collect(Collectors.toSet())
        );

        // Merge rule configuration
        switch (profile.getRuleConfiguration()) {
            // The pattern switch must be exhaustive, so a new RuleConfiguration subtype will not
            // compile until it gets a case here. No configuration clears type, value and blocks
            // together, which tryToMapRuleConfiguration reads back as null.
            case null -> {
                entity.setRuleConfigType(null);
                entity.setRuleConfigValue(null);
                entity.getIfThenBlocks().clear();
            }
            case ConstantRuleConfiguration constant -> {
                entity.setRuleConfigType(RuleConfigType.CONSTANT);
                entity.setRuleConfigValue(constant.getValue().getValue());
                // A constant configuration owns no blocks, so any stored if-then blocks are
                // dropped from the collection.
                entity.getIfThenBlocks().clear();
            }
            case IfThenRuleConfiguration ifThen -> {
                entity.setRuleConfigType(RuleConfigType.IF_THEN);
                // The constant value is nulled because the blocks now carry the configuration.
                entity.setRuleConfigValue(null);
                mergeIfThenBlocks(entity, ifThen.getBlocks());
            }
        }

        // Set on every save, including saves that change nothing.
        entity.setUpdatedAt(UniformPreciseTime.now().toEpochMilli());
        profileEntityRepository.save(entity);
    }

    /**
     * Merges a list of domain IfThenBlocks into the JPA entity's ifThenBlocks collection.
     * <ul>
     *     <li>Blocks that already exist (matched by UUID) are updated in-place.</li>
     *     <li>New blocks (unknown UUID) are created.</li>
     *     <li>Existing blocks not present in the domain model are dropped from the collection.</li>
     * </ul>
     */
    private void mergeIfThenBlocks(final ProfileDatabaseEntity entity, final List<IfThenBlock> domainBlocks) {
        // A kept rule that now stands in another block is stored anew there (rules never move
        // between blocks), so its old row is deleted first: rule UUIDs are unique.
        final var blockOfRule = new HashMap<UUID, UUID>();
        domainBlocks.forEach(block -> block.getRules().forEach(rule -> blockOfRule.put(rule.getId().getId(), block.getId().getId())));
        entity.getIfThenBlocks().forEach(block -> block.getRules().removeIf(rule ->
                blockOfRule.containsKey(rule.getUuid()) && !blockOfRule.get(rule.getUuid()).equals(block.getUuid())));
        profileEntityRepository.flush();

        // Collectors.toMap throws IllegalStateException if two stored blocks share a UUID.
        final var existingByUuid = entity.getIfThenBlocks().stream()
                .collect(Collectors.toMap(IfThenBlockDatabaseEntity::getUuid, b -> b));

        // Clearing and re-adding makes the collection's membership and order follow domainBlocks,
        // while matched blocks keep their entity identity.
        entity.getIfThenBlocks().clear();

        int counter = 0;
        for (final var domainBlock : domainBlocks) {
            final var blockUuid = domainBlock.getId().getId();
            final var existingBlock = existingByUuid.get(blockUuid);

            final IfThenBlockDatabaseEntity blockEntity;

            if (existingBlock != null) {
                blockEntity = existingBlock;
            } else {
                blockEntity = new IfThenBlockDatabaseEntity(blockUuid);
                // Only new blocks need the back-reference; reused ones are already attached to
                // this profile.
                blockEntity.setProfile(entity);
            }

            blockEntity.setThenAction(domainBlock.getThenAction());
            // The stored order number comes from list position starting at 0, not from the domain
            // block's OrderNumber. For example, blocks passed with orderNumber 5 and then 2 are
            // stored as 0 and 1.
            blockEntity.setOrderNumber(counter++);
            mergeRules(blockEntity, domainBlock.getRules());
            entity.getIfThenBlocks().add(blockEntity);
        }
    }

    /**
     * Merges a list of domain Rules into the JPA entity's rules collection.
     * <ul>
     *     <li>Rules that already exist (matched by UUID) are updated in-place.</li>
     *     <li>New rules (unknown UUID) are created.</li>
     *     <li>Existing rules not present in the domain model are dropped from the collection.</li>
     * </ul>
     */
    private void mergeRules(final IfThenBlockDatabaseEntity blockEntity, final List<Rule> domainRules) {
        // Duplicate stored rule UUIDs within this block make toMap throw IllegalStateException.
        final var existingByUuid = blockEntity.getRules().stream()
                .collect(Collectors.toMap(RuleDatabaseEntity::getUuid, r -> r));

        blockEntity.getRules().clear();

        int counter = 0;
        for (final var domainRule : domainRules) {
            final var ruleUuid = domainRule.getId().getId();

            // The lookup is limited to this block's own stored rules, so an edited rule reuses its
            // entity.
            RuleDatabaseEntity entity = existingByUuid.get(ruleUuid);

            if (entity == null) {
                entity = new RuleDatabaseEntity(ruleUuid);
            }

            // apply receives the rule's position in domainRules, counted from 0, alongside the
            // domain values.
            entity.apply(domainRule, counter++);
            blockEntity.getRules().add(entity);
        }
    }


    @Override
    @Transactional
    public boolean delete(ProfileId id) {
        // Returns true when the delete count is non-zero and false for an unknown id.
        return profileEntityRepository.deleteByUuid(id.getId()) != 0;
    }

    @Override
    public List<Profile> findAllProfilesForUserGroup(UserGroupId id) {
        // Group names are never resolved here, and profiles that fail to map are skipped without
        // notice.
        return profileEntityRepository.findByUserGroupUuid(id.getId()).stream()
                .map(entity -> tryToMapFromEntity(entity, false))
                .filter(Result::hasSucceeded)
                .map(Result::getSuccess)
                .toList();
    }

    private Either<ProfileError, Profile> tryToMapFromEntity(ProfileDatabaseEntity entity, boolean withUserGroupNames) {
        // Mapped first and outside the Either, so an invalid stored constant value throws
        // IllegalArgumentException instead of producing a Left.
        final var ruleConfiguration = tryToMapRuleConfiguration(entity);

        // A null or empty group set short-circuits to an empty right without calling the
        // retriever.
        final var userGroups = CollectionUtils.emptyIfNull(entity.getUserGroups()).isEmpty()
                ? Either.<ProfileError, Set<UserGroup>>right(Set.of())
                : getUserGroups(
                        entity.getUserGroups().stream().map(ProfileUserGroupDatabaseEntity::getUsergroupUuid).collect(Collectors.toSet()),
                        withUserGroupNames);

        // Only a user group retrieval failure becomes a Left; an invalid consumer key or name
        // below throws instead.
        if(userGroups.isLeft()) {
            return Either.left(userGroups.getLeft());
        }

        final var consumerKey = ProfileConsumerKey.from(entity.getConsumerKey())
                .getOrElseThrow(errors -> new IllegalArgumentException("Could not map consumer key to domain model, reason(s): %s".formatted(errors.toString())));

        return Either.right(Profile.from(
                ProfileId.from(entity.getUuid()),
                ProfileName.from(entity.getName()).getOrElseThrow(errors -> new IllegalArgumentException("Could not map profile name to domain model, reason(s): %s".formatted(errors.toString()))),
                consumerKey,
                userGroups.get(),
                ruleConfiguration,
                UniformPreciseTime.from(entity.getCreatedAt()),
                UniformPreciseTime.from(entity.getUpdatedAt())
        ));
    }

    /**
     * With names, the retriever decides success or a ProfileError; without them, ID-only groups
     * are built locally from the UUIDs.
     */
    private Either<ProfileError, Set<UserGroup>> getUserGroups(Set<UUID> userGroupIds, boolean withGroupNames) {
        return withGroupNames
                ? userGroupRetriever.getUserGroups(userGroupIds)
                : Result.success(userGroupIds.stream().map(id -> UserGroup.from(UserGroupId.from(id))).collect(Collectors.toSet()));
    }

    private RuleConfiguration tryToMapRuleConfiguration(final ProfileDatabaseEntity entity) {
        // A null type matches the case null branch of saveOrUpdate and yields no configuration.
        if(entity.getRuleConfigType() == null) {
            return null;
        }

        // This switch expression over the enum has no default, so a new RuleConfigType constant
        // fails to compile until it is handled.
        return switch (entity.getRuleConfigType()) {
            // Blocks come back in the order the entity collection yields them, each carrying its
            // persisted order number.
            case IF_THEN -> IfThenRuleConfiguration.from(entity.getIfThenBlocks().stream()
                            .map(this::mapIfThenBlockFromEntity)
                            .toList());

            case CONSTANT -> ConstantRuleConfiguration.from(
                    ConfigurationValue.from(entity.getRuleConfigValue())
                            .getOrElseThrow(errors -> new IllegalArgumentException("Invalid config value: " + errors)));
        };
    }

    private IfThenBlock mapIfThenBlockFromEntity(final IfThenBlockDatabaseEntity entity) {
        // Rules are rebuilt from the stored strings and the stored value type, in the collection's
        // order.
        final var rules = entity.getRules().stream()
                .map(rule -> Rule.from(
                        RuleId.from(rule.getUuid()),
                        rule.getConstraint(),
                        rule.getOperator(),
                        rule.getValue(),
                        rule.getValueType()
                ))
                .toList();

        // IllegalStateException rather than IllegalArgumentException, because a bad value here
        // comes from stored data, not caller input.
        final var orderNumber = OrderNumber.from(entity.getOrderNumber())
                .getOrElseThrow(errors -> new IllegalStateException("Persisted orderNumber is invalid: " + errors));

        return IfThenBlock.from(
                IfThenBlockId.from(entity.getUuid()),
                orderNumber,
                entity.getThenAction(),
                rules
        );
    }
}
