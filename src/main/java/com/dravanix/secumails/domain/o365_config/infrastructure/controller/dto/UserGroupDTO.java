/*
 * Wraps only a user group's UUID, and its factories build it either from the UUID itself or from a
 * domain UserGroup.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import com.dravanix.secumails.domain.usergroup.model.UserGroup;

import java.util.UUID;

public record UserGroupDTO(UUID id) {
    public static UserGroupDTO from(UUID id) {
        return new UserGroupDTO(id);
    }

    public static UserGroupDTO from(UserGroup userGroup) {
        // The first getId returns the group's id object and the second returns the raw UUID inside
        // it.
        return new UserGroupDTO(userGroup.getId().getId());
    }
}
