/*
 * Immutable mutation payload holding the revoked roles as GraphQL views. The private constructor
 * leaves the two static factories as the only way to build it: one takes active roles and one
 * takes pending roles, and both produce the same view type with the flag set to false.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RevokeAccessForFolderPayloadGraphQlView implements AccessRoleGraphQlView {

    /**
     * Lombok checks this field in the constructor, so a null set throws NullPointerException,
     * while an empty input set yields an empty, non-null set.
     */
    @NonNull
    Set<AssignedAccessRoleGraphQlView> revokedAssignedAccessRoles;

    public static RevokeAccessForFolderPayloadGraphQlView fromAssignedAccessRoles(Set<AssignedAccessRole> revokedAssignedAccessRoles) {
        var result = revokedAssignedAccessRoles.stream()
                .map(arole -> AssignedAccessRoleGraphQlView.from(arole, false))
                .collect(Collectors.toSet());
        return new RevokeAccessForFolderPayloadGraphQlView(result);
    }

    public static RevokeAccessForFolderPayloadGraphQlView fromPendingAssignedAccessRoles(Set<PendingAssignedAccessRole> revokedPendingAssignedAccessRoles) {
        var result = revokedPendingAssignedAccessRoles.stream()
                .map(aRole -> AssignedAccessRoleGraphQlView.from(aRole, false))
                .collect(Collectors.toSet());
        return new RevokeAccessForFolderPayloadGraphQlView(result);
    }
}
