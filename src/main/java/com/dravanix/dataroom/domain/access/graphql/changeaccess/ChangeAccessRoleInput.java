/*
 * Mutable input bean for `changeAccessRole`, filled through setters. Any field the client leaves
 * unset stays null.
 */
package com.dravanix.dataroom.domain.access.graphql.changeaccess;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class ChangeAccessRoleInput {
    private UUID forTargetId;
    private UUID forUserId;
    private String newAccessRole;
}
