/*
 * Replaces the configured sign-up default groups with a caller-supplied list of group ids,
 * checking each id against the current user groups first and returning the updated configuration
 * paired with that same group list.
 */
package com.dravanix.trust_networks.domain.configuration.application;

import com.dravanix.trust_networks.domain.configuration.application.dto.SignUpGroupsConfig;
import com.dravanix.trust_networks.domain.configuration.infrastructure.SignUpGroupConfig;
import com.dravanix.trust_networks.domain.configuration.infrastructure.UserGroupProvider;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class StoreSignUpGroupsConfigService {

  private final UserGroupProvider userGroupProvider;
  private final LoadConfigTrustNetworkService loadConfig;

  public SignUpGroupsConfig store(List<UUID> groupIds) {
    // Validation runs before the configuration is loaded, so one unknown id stops the call before
    // update is reached.
    List<UserGroupDTO> availableGroups = this.validateAccessToGroups(groupIds);

    SignUpGroupConfig config = loadConfig.loadSignUpDefaultGroupRecipientDelivery().updateValue(groupIds);

    return new SignUpGroupsConfig(config, availableGroups);
  }

  private List<UserGroupDTO> validateAccessToGroups(List<UUID> groupIds) {
    List<UserGroupDTO> availableGroups = userGroupProvider.getUserGroups();

    groupIds.forEach(groupId -> {
      // Compares each group's string id with the UUID's toString form; an empty list passes.
      boolean groupExists = availableGroups.stream()
          .anyMatch(group -> group.id().equals(groupId.toString()));
      if (!groupExists) {
        throw new IllegalArgumentException("Group with id '" + groupId + "' not found in available user groups");
      }
    });

    return availableGroups;
  }

}
