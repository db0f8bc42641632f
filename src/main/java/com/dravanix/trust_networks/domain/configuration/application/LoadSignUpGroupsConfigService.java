/*
 * Assembles the read view of the sign-up group setting by loading the current default-group
 * configuration first, then the full list of user groups, and pairing them unfiltered in a
 * SignUpGroupsConfig.
 */
package com.dravanix.trust_networks.domain.configuration.application;

import com.dravanix.trust_networks.domain.configuration.application.dto.SignUpGroupsConfig;
import com.dravanix.trust_networks.domain.configuration.infrastructure.SignUpGroupConfig;
import com.dravanix.trust_networks.domain.configuration.infrastructure.UserGroupProvider;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LoadSignUpGroupsConfigService {

  private final LoadConfigTrustNetworkService loadConfigTrustNetworkService;
  private final UserGroupProvider userGroupProvider;

  public SignUpGroupsConfig load() {
    // Throws if the configuration key cannot be loaded, in which case the groups are never
    // fetched.
    SignUpGroupConfig config = loadConfigTrustNetworkService.loadSignUpDefaultGroupRecipientDelivery();
    final List<UserGroupDTO> availableGroups = userGroupProvider.getUserGroups();

    return new SignUpGroupsConfig(config, availableGroups);
  }

}
