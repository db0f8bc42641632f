/*
 * An existing user group that a new user joins, given by its id.
 */
package com.dravanix.user.domain.group.application.dto;

import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class AssignUserGroupServiceInput {

    @NonNull UUID uuid;
}
