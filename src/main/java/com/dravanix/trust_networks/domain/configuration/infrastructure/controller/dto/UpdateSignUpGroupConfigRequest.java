/*
 * Request body naming the user groups that recipients created over the trust network join.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure.controller.dto;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

public record UpdateSignUpGroupConfigRequest(@NotNull List<@NotNull UUID> groupIds) {
}
