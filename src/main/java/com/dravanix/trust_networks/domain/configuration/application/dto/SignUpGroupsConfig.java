/*
 * Carries a loaded or updated sign-up configuration together with the user groups it may choose
 * from.
 */
package com.dravanix.trust_networks.domain.configuration.application.dto;

import com.dravanix.trust_networks.domain.configuration.infrastructure.SignUpGroupConfig;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;

import java.util.List;

public record SignUpGroupsConfig(
    SignUpGroupConfig defaultGroups,
    List<UserGroupDTO> availableGroups
) {
}
