/*
 * A user group referenced by id only, as carried in ProfileDTO.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import java.util.UUID;

public record UserGroupDTO(UUID id) {}
