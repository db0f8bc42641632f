/*
 * Adapts the profile service for the IEE consumer and converts between domain profiles and
 * controller DTOs. Every listing and creation call passes the fixed consumer key, and each service
 * result is unwrapped through ProfileResultHandler. Incoming rule configurations are first checked
 * and converted into application DTOs by Either-returning converters, and only then passed to the
 * service. Create, update and delete refresh the shared version holder after the service result
 * has been unwrapped. getConfigurationsForUser picks the rule configuration of the first profile
 * that matches the user's groups, taken in rank order.
 */
package com.dravanix.secumails.domain.iee_config.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.iee_config.IEEConfigurationVersionHolder;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.IEERuleConstraint;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.IEERuleOperator;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.IEEThenAction;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.IfThenBlockDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileResponseDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.RuleConfigurationDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.RuleConfigurationType;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.RuleDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.UserGroupDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.UserGroupResponseDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.error.ProfileResultHandler;
import com.dravanix.secumails.domain.profiles.application.ProfileService;
import com.dravanix.secumails.domain.profiles.application.dto.IfThenBlockDto;
import com.dravanix.secumails.domain.profiles.application.dto.RuleConfigurationDto;
import com.dravanix.secumails.domain.profiles.application.dto.RuleDto;
import com.dravanix.secumails.domain.profiles.model.error.ProfileDomainError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;
import com.dravanix.secumails.domain.profiles.model.error.ProfileErrorCode;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.profiles.model.rule.IfThenBlock;
import com.dravanix.secumails.domain.profiles.model.rule.Rule;
import com.dravanix.secumails.domain.profiles.model.rule.ThenAction;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.ConstantRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.IfThenRuleConfiguration;
import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfiguration;
import com.dravanix.secumails.domain.usergroup.model.UserGroup;
import com.dravanix.secumails.domain.usergroup.model.UserGroupName;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IEEConfigService {

	/**
	 * Scopes profile listings, available user groups and new profiles to this consumer; update,
	 * get and delete work by profile id alone.
	 */
	private static final String CONSUMER_KEY = "IEE";
	private final ProfileService profileService;
	private final IEEConfigurationVersionHolder ieeConfigurationVersionHolder;

	public List<ProfileResponseDTO> listProfilesWithGroupNames() {
		// Each profile result in the list is unwrapped on its own before mapping; this listing
		// passes true as the second argument, while getConfigurationsForUser passes false.
		return profileService.listProfiles(CONSUMER_KEY, true).stream()
			.map(ProfileResultHandler::handleProfileResult)
			.map(this::toProfileResponseDTO)
			.toList();
	}

	public List<UserGroupResponseDTO> listAvailableUserGroups() {
		return profileService.getAvailableUserGroups(CONSUMER_KEY).stream().map(this::toUserGroupResponseDTO).toList();
	}

	public ProfileDTO createProfile(String name, Set<UUID> userGroupIds, RuleConfigurationDTO ruleConfiguration) {
		// The configuration is converted before the service call, so an invalid configuration
		// stops the method before any profile is created or the version is refreshed.
		var ruleConfigurationDto = ProfileResultHandler.handleProfileResult(fromRuleConfigurationDTO(ruleConfiguration));
		var profile = ProfileResultHandler.handleProfileResult(profileService.createProfile(name, CONSUMER_KEY, userGroupIds, ruleConfigurationDto));
		// Refreshing here moves the version forward, so readers comparing versions can tell that
		// the stored configuration changed.
		ieeConfigurationVersionHolder.refresh();
		return toProfileDTO(profile);
	}

	public ProfileResponseDTO getProfile(UUID profileId) {
		return toProfileResponseDTO(ProfileResultHandler.handleProfileResult(profileService.getProfile(profileId, true)));
	}

	public ProfileDTO updateProfile(UUID profileId, String name, Set<UUID> userGroupIds, RuleConfigurationDTO ruleConfiguration) {
		// Same order as createProfile: the configuration is checked first, then the update runs,
		// then the version is refreshed.
		var ruleConfigurationDto = ProfileResultHandler.handleProfileResult(fromRuleConfigurationDTO(ruleConfiguration));
		var profile = ProfileResultHandler.handleProfileResult(profileService.updateProfile(profileId, name, userGroupIds, ruleConfigurationDto));
		ieeConfigurationVersionHolder.refresh();
		return toProfileDTO(profile);
	}

	public void deleteProfile(UUID profileId) {
		// The delete result is unwrapped before the refresh, so a failing delete does not reach
		// the version update through normal flow.
		ProfileResultHandler.handleProfileResult(profileService.deleteProfile(profileId));
		ieeConfigurationVersionHolder.refresh();
	}

	public Optional<RuleConfigurationDTO> getConfigurationsForUser(SecutransferUser user) {
		// Groups are sorted by ascending rank number; for example, a group of rank 1 is checked
		// before a group of rank 3.
		var sortedUserGroups = user.getGroups().stream()
			.sorted(Comparator.comparingInt(g -> g.getRank().getRank()))
			.toList();
		var profiles = profileService.listProfiles(CONSUMER_KEY, false).stream()
			.map(ProfileResultHandler::handleProfileResult)
			.toList();

		// Profiles and groups are matched on their underlying id values. The result is the first
		// profile that contains the lowest-ranked matching group. For example, if profile P1 holds
		// group A (rank 3) and P2 holds group B (rank 1), P2 wins. When several profiles share
		// that group, the list order from listProfiles decides. With no match the result is empty.
		return sortedUserGroups.stream()
			.flatMap(g -> profiles.stream().filter(p -> p.getUserGroups().stream().anyMatch(ug -> ug.getId().getId().equals(g.getId().getId()))))
			.findFirst()
			.map(p -> toRuleConfigurationDTO(p.getRuleConfiguration()));
	}

	private ProfileDTO toProfileDTO(Profile profile) {
		return new ProfileDTO(profile.getId().getId(),
			profile.getName().getName(),
			profile.getUserGroups().stream().map(g -> new UserGroupDTO(g.getId().getId())).collect(Collectors.toSet()),
			toRuleConfigurationDTO(profile.getRuleConfiguration()),
			profile.getCreatedAt(),
			profile.getUpdatedAt());
	}

	/**
	 * A user group name is optional, so a group without a name is sent with a null name.
	 */
	private ProfileResponseDTO toProfileResponseDTO(Profile profile) {
		return new ProfileResponseDTO(profile.getId().getId(),
			profile.getName().getName(),
			profile.getUserGroups().stream().map(g -> new UserGroupResponseDTO(g.getId().getId(), g.getName().map(UserGroupName::getName).orElse(null))).collect(Collectors.toSet()),
			toRuleConfigurationDTO(profile.getRuleConfiguration()),
			profile.getCreatedAt(),
			profile.getUpdatedAt());
	}

	/**
	 * A null configuration maps to null. This switch has no default, so RuleConfiguration must be
	 * a sealed type that permits only these two subtypes. A constant fills only the value slot,
	 * and if-then fills only the blocks slot.
	 */
	RuleConfigurationDTO toRuleConfigurationDTO(RuleConfiguration ruleConfiguration) {
		if (ruleConfiguration == null)
			return null;

		return switch (ruleConfiguration) {
			case ConstantRuleConfiguration constant -> new RuleConfigurationDTO(RuleConfigurationType.CONSTANT, constant.getValue().getValue(), null);
			case IfThenRuleConfiguration ifThen -> new RuleConfigurationDTO(RuleConfigurationType.IF_THEN, null, ifThen.getBlocks().stream().map(this::toIfThenBlockDTO).toList());
		};
	}

	private IfThenBlockDTO toIfThenBlockDTO(IfThenBlock ifThenBlock) {
		// The then-action is mapped by enum constant name; valueOf throws IllegalArgumentException
		// if the DTO enum has no constant with that name.
		return new IfThenBlockDTO(ifThenBlock.getId().getId(), ifThenBlock.getOrderNumber().getValue(), IEEThenAction.valueOf(ifThenBlock.getThenAction().name()), ifThenBlock.getRules().stream().map(this::toRuleDTO).toList());
	}

	private RuleDTO toRuleDTO(Rule rule) {
		// Constraint and operator are stored as strings on the rule and turned back into DTO enums
		// by name, the reverse of fromRuleDTO.
		return new RuleDTO(rule.getId().getId(), IEERuleConstraint.valueOf(rule.getConstraint()), IEERuleOperator.valueOf(rule.getOperator()), rule.getTypedValue());
	}

	private UserGroupResponseDTO toUserGroupResponseDTO(UserGroup userGroup) {
		return new UserGroupResponseDTO(userGroup.getId().getId(), userGroup.getName().map(UserGroupName::getName).orElse(null));
	}

	/**
	 * A null configuration succeeds with null, so a profile can be created or updated without one.
	 * A constant needs a non-blank value, and an if-then needs at least one block.
	 */
	private Either<ProfileError, RuleConfigurationDto> fromRuleConfigurationDTO(RuleConfigurationDTO ruleConfigurationDTO) {
		if (ruleConfigurationDTO == null)
			return Result.success(null);

		return switch (ruleConfigurationDTO.type()) {
			case CONSTANT -> {
				if (ruleConfigurationDTO.value() == null || ruleConfigurationDTO.value().isBlank())
					yield invalidConfiguration();
				yield Result.success(new RuleConfigurationDto.Constant(ruleConfigurationDTO.value()));
			}
			case IF_THEN -> {
				if (ruleConfigurationDTO.blocks() == null || ruleConfigurationDTO.blocks().isEmpty())
					yield invalidConfiguration();
				List<IfThenBlockDto> ifThenBlocks = new ArrayList<>();
				for (IfThenBlockDTO ifThenBlockDTO : ruleConfigurationDTO.blocks()) {
					Either<ProfileError, IfThenBlockDto> ifThenBlockDto = fromIfThenBlockDTO(ifThenBlockDTO);
					if (Result.hasFailed(ifThenBlockDto)) {
						// Yielding here leaves the switch expression with the error of the first
						// invalid block; later blocks are never checked.
						yield Result.fail(Result.getFailure(ifThenBlockDto));
					}
					ifThenBlocks.add(Result.getSuccess(ifThenBlockDto));
				}
				yield Result.success(new RuleConfigurationDto.IfThen(ifThenBlocks));
			}
		};
	}

	/**
	 * A block needs a non-empty rule list, and the first invalid rule's error is returned. The id
	 * and order number are copied without checks.
	 */
	private Either<ProfileError, IfThenBlockDto> fromIfThenBlockDTO(IfThenBlockDTO ifThenBlockDTO) {
		if (ifThenBlockDTO == null || ifThenBlockDTO.thenAction() == null || ifThenBlockDTO.rules() == null || ifThenBlockDTO.rules().isEmpty())
			return invalidConfiguration();
		List<RuleDto> rules = new ArrayList<>();
		for (RuleDTO ruleDTO : ifThenBlockDTO.rules()) {
			Either<ProfileError, RuleDto> rule = fromRuleDTO(ruleDTO);
			if (Result.hasFailed(rule)) {
				return Result.fail(Result.getFailure(rule));
			}
			rules.add(Result.getSuccess(rule));
		}
		// The DTO then-action is converted to the domain ThenAction by constant name.
		return Result.success(new IfThenBlockDto(ifThenBlockDTO.id(), ifThenBlockDTO.orderNumber(), ThenAction.valueOf(ifThenBlockDTO.thenAction().name()), rules));
	}

	private Either<ProfileError, RuleDto> fromRuleDTO(RuleDTO ruleDTO) {
		// The id is not checked and is passed through as given; constraint, operator and value
		// must all be present.
		if (ruleDTO == null || ruleDTO.constraint() == null || ruleDTO.operator() == null || ruleDTO.value() == null)
			return invalidConfiguration();
		// Enum names are stored as plain strings in the application DTO.
		return Result.success(new RuleDto(ruleDTO.id(), ruleDTO.constraint().name(), ruleDTO.operator().name(), ruleDTO.value()));
	}

	/**
	 * The method is generic, so the same INVALID_CONFIGURATION failure can stand in for any
	 * expected success type.
	 */
	private <T> Either<ProfileError, T> invalidConfiguration() {
		return Result.fail(ProfileDomainError.from(ProfileErrorCode.INVALID_CONFIGURATION));
	}
}
