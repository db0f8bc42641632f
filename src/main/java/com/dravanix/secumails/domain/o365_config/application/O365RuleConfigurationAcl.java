/*
 * Converts between a profile's rule configuration and the flat ConfigurationDTO form. Outgoing, a
 * constant configuration becomes one STRING entry, and an if-then configuration becomes one
 * RULE_SET entry whose value is a flat rule list, each rule tagged AND or OR. Incoming, only the
 * first configuration of the set is read. A flat rule list is regrouped into if-then blocks by
 * starting a new block at every OR rule that follows other rules, so each direction undoes the
 * other. Every rejection surfaces as ProfileErrorCode.INVALID_CONFIGURATION.
 */
package com.dravanix.secumails.domain.o365_config.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ConfigurationDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ConfigurationType;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.O365RuleConstraint;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.O365RuleOperator;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.RuleDTO;
import com.dravanix.secumails.domain.profiles.application.dto.IfThenBlockDto;
import com.dravanix.secumails.domain.profiles.application.dto.RuleConfigurationDto;
import com.dravanix.secumails.domain.profiles.application.dto.RuleDto;
import com.dravanix.secumails.domain.profiles.model.error.ProfileDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileErrorCode;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlock;
import com.dravanix.secumails.domain.profiles.model.rule.RuleCombinationOperator;
import com.dravanix.secumails.domain.profiles.model.rule.ThenAction;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.ConstantRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.IfThenRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfiguration;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class O365RuleConfigurationAcl {

    /**
     * Keys written into outgoing DTOs. The incoming side dispatches on the DTO type only and never
     * reads the key.
     */
    private static final String RULE_SET_KEY = "automaticForwarding";
    private static final String CONSTANT_KEY = "constant";

    public List<ConfigurationDTO> toFlatConfiguration(Profile profile) {
        var configuration = profile.getRuleConfiguration();
        if (configuration == null) {
            return List.of();
        }

        return List.of(toConfigurationDTO(configuration, profile.getId().getId()));
    }

    private ConfigurationDTO toConfigurationDTO(RuleConfiguration config, UUID profileId) {
        // The switch has no default, so it compiles only because these two patterns cover every
        // RuleConfiguration subtype. A new subtype needs a case here.
        return switch (config) {
            case ConstantRuleConfiguration constant ->
                new ConfigurationDTO(
                        profileId,
                        CONSTANT_KEY,
                        ConfigurationType.STRING,
                        constant.getValue().getValue());
            case IfThenRuleConfiguration ifThen ->
                new ConfigurationDTO(
                        profileId,
                        RULE_SET_KEY,
                        ConfigurationType.RULE_SET,
                        toFlatRuleDTOs(ifThen.getBlocks()));
        };
    }

    /**
     * Flattens blocks in order and marks the first rule of every block after the first as OR,
     * everything else as AND. Example: blocks [a,b] and [c] give a AND, b AND, c OR. A block with
     * no rules adds nothing, so its boundary cannot be rebuilt. Enum.valueOf throws
     * IllegalArgumentException if a stored constraint or operator string is not an exact constant
     * name.
     */
    private List<RuleDTO> toFlatRuleDTOs(List<IfThenBlock> blocks) {
        var result = new ArrayList<RuleDTO>();
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
            var rules = blocks.get(blockIndex).getRules();
            for (int ruleIndex = 0; ruleIndex < rules.size(); ruleIndex++) {
                var rule = rules.get(ruleIndex);
                // The first rule of every block after the first one opens a new OR group
                var combinationOperator =
                        ruleIndex == 0 && blockIndex != 0
                                ? RuleCombinationOperator.OR
                                : RuleCombinationOperator.AND;
                result.add(
                        new RuleDTO(
                                rule.getId().getId(),
                                combinationOperator,
                                O365RuleConstraint.valueOf(rule.getConstraint()),
                                O365RuleOperator.valueOf(rule.getOperator()),
                                rule.getTypedValue()));
            }
        }
        return result;
    }

    /**
     * A null or empty set yields a successful null, which the callers pass on as "no
     * configuration". With several entries, only the one the set's iterator returns first is used
     * and the rest are ignored.
     */
    public Either<ProfileError, RuleConfigurationDto> toDomainConfiguration(
            Set<ConfigurationDTO> configurations) {
        if (configurations == null || configurations.isEmpty()) {
            return Result.success(null);
        }

        var configuration = configurations.iterator().next();
        if (configuration == null) {
            return invalidConfiguration();
        }

        // Any non-null value is accepted and turned into text with String.valueOf, so a non-string
        // value is stored as its string form.
        if (configuration.type() == ConfigurationType.STRING) {
            if (configuration.value() == null) {
                return invalidConfiguration();
            }
            return Result.success(new RuleConfigurationDto.Constant(String.valueOf(configuration.value())));
        }

        if (configuration.type() == ConfigurationType.RULE_SET) {
            var ifThenBlocksResult = toIfThenBlockDtos(configuration.value());
            if (Result.hasFailed(ifThenBlocksResult)) {
                return Result.fail(Result.getFailure(ifThenBlocksResult));
            }

            var ifThenBlocks = Result.getSuccess(ifThenBlocksResult);
            return Result.success(new RuleConfigurationDto.IfThen(ifThenBlocks));
        }

        // Any other type, including a null type, is rejected.
        return invalidConfiguration();
    }

    /**
     * The value must be a List. The first rule that fails to parse aborts the whole conversion
     * with that rule's error.
     */
    private Either<ProfileError, List<IfThenBlockDto>> toIfThenBlockDtos(Object rawRules) {
        if (!(rawRules instanceof List<?> rawRuleList)) {
            return invalidConfiguration();
        }

        var currentBlockRules = new ArrayList<RuleDto>();
        var result = new ArrayList<IfThenBlockDto>();
        // Priorities follow block order: 0 for the first block, then 1, 2 and so on.
        int blockPriority = 0;

        for (var rawRule : rawRuleList) {
            var parsedRuleResult = parseFlatRule(rawRule);
            if (Result.hasFailed(parsedRuleResult)) {
                return Result.fail(Result.getFailure(parsedRuleResult));
            }

            var parsedRule = Result.getSuccess(parsedRuleResult);
            var rule = parsedRule.ruleDto();
            var combinationOperator = parsedRule.combinationOperator();

            // An OR rule closes the current block and starts a new one
            if (combinationOperator == RuleCombinationOperator.OR && !currentBlockRules.isEmpty()) {
                result.add(
                        new IfThenBlockDto(
                                UUID.randomUUID(),
                                blockPriority++,
                                ThenAction.DEFAULT_SECURITY_LEVEL,
                                List.copyOf(currentBlockRules)));
                currentBlockRules.clear();
            }

            currentBlockRules.add(rule);
        }

        // Flushes the last open block. An empty rule list produces no blocks, which then becomes
        // an IfThen configuration with an empty block list.
        if (!currentBlockRules.isEmpty()) {
            result.add(
                    new IfThenBlockDto(
                            UUID.randomUUID(),
                            blockPriority,
                            ThenAction.DEFAULT_SECURITY_LEVEL,
                            List.copyOf(currentBlockRules)));
        }

        return Result.success(result);
    }

    /**
     * Pairs the domain rule with its AND/OR flag. The flag is needed only for grouping and is not
     * kept in RuleDto.
     */
    private record FlatRuleParsed(
            RuleDto ruleDto, RuleCombinationOperator combinationOperator) {}

    /**
     * Accepts either a typed RuleDTO or a generic Map, and rejects any other shape. In the RuleDTO
     * branch, the id is passed through unchecked and may be null, while the other four parts must
     * be present.
     */
    private Either<ProfileError, FlatRuleParsed> parseFlatRule(Object rawRule) {
        if (rawRule instanceof RuleDTO(
                var id,
                var combinationOperator,
                var constraint,
                var operator,
                var value)) {
            if (combinationOperator == null
                    || constraint == null
                    || operator == null
                    || value == null) {
                return invalidConfiguration();
            }
            return Result.success(
                    new FlatRuleParsed(
                            new RuleDto(id, constraint.name(), operator.name(), value),
                            combinationOperator));
        }

        // String.valueOf turns a missing key into the text "null", which fails valueOf. That
        // IllegalArgumentException, like the one from a malformed id string in UUID.fromString, is
        // caught and reported as an invalid configuration. Constraint and operator are upper-cased
        // first, but combinationOperator must already match the enum constant's case exactly.
        if (rawRule instanceof Map<?, ?> map) {
            try {
                var id = extractOrGenerateUUID(map);
                var combinationOperator =
                        RuleCombinationOperator.valueOf(String.valueOf(map.get("combinationOperator")));
                var constraint =
                        O365RuleConstraint.valueOf(String.valueOf(map.get("constraint")).toUpperCase())
                                .name();
                var operator =
                        O365RuleOperator.valueOf(String.valueOf(map.get("operator")).toUpperCase()).name();
                // The value may be any non-null object and is stored untyped in the RuleDto.
                var value = map.get("value");
                if (value == null) {
                    return invalidConfiguration();
                }
                return Result.success(
                        new FlatRuleParsed(
                                new RuleDto(id, constraint, operator, value), combinationOperator));
            } catch (IllegalArgumentException e) {
                return invalidConfiguration();
            }
        }

        return invalidConfiguration();
    }

    /**
     * A UUID instance is used directly and a non-blank string is parsed. A missing, blank or
     * other-typed id gets a fresh random UUID, so such a rule receives a new id each time it is
     * submitted.
     */
    private UUID extractOrGenerateUUID(Map<?, ?> map) {
        var idValue = map.get("id");
        if (idValue instanceof UUID uuid) {
            return uuid;
        } else if (idValue instanceof String str && !str.isBlank()) {
            return UUID.fromString(str);
        }
        return UUID.randomUUID();
    }

    /**
     * Generic in T so the same failure fits every Either return type in this class.
     */
    private <T> Either<ProfileError, T> invalidConfiguration() {
        return Result.fail(ProfileDomainError.from(ProfileErrorCode.INVALID_CONFIGURATION));
    }
}
