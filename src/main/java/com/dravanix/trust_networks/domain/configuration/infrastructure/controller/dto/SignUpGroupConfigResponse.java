/*
 * Turns the service result into the API body, listing every available group with a default flag.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure.controller.dto;

import com.dravanix.trust_networks.domain.configuration.infrastructure.SignUpGroupConfig;
import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Response for sign-up groups configuration.
 */
public record SignUpGroupConfigResponse(
    List<SignUpUserGroupDTO> signUpGroups) {

  public static SignUpGroupConfigResponse from(
      SignUpGroupConfig config,
      List<UserGroupDTO> availableGroups) {

    // A set gives quick lookup and collapses duplicate configured ids.
    Set<String> defaultGroupIds = config.getGroupIds().stream()
        .map(UUID::toString)
        .collect(Collectors.toSet());

    // Order follows the available groups; defaults {A, Z} with groups [A, B] give A true and B
    // false, and Z appears nowhere.
    List<SignUpUserGroupDTO> signUpGroups = availableGroups.stream()
        .map(dto -> new SignUpUserGroupDTO(
            dto.id(),
            dto.name(),
            defaultGroupIds.contains(dto.id())))
        .toList();

    return new SignUpGroupConfigResponse(signUpGroups);
  }
}
