/*
 * Pairs one action with the position a target node must have relative to the assigned node, and
 * answers whether a requested action on a given target is allowed.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

import java.util.Objects;

public record AccessRight(ActionName authorizes, RequiredRelation requiredRelation) {

    public AccessRight {
        Objects.requireNonNull(authorizes);
        Objects.requireNonNull(requiredRelation);
    }

    // Grants the authority to perform an action on the assigned node and all nodes underneath.
    public static AccessRight onAssignedNodeAndBelow(ActionName authorizes) {
        return new AccessRight(authorizes, RequiredRelation.IN_SUBTREE);
    }

    // Grants the authority to perform an action only on nodes underneath the assigned node.
    public static AccessRight onlyBelowAssignedNode(ActionName authorizes) {
        return new AccessRight(authorizes, RequiredRelation.STRICTLY_BELOW);
    }

    /**
     * Both parts must match: a right for a different action is refused whatever the relation, and
     * the relation test itself is left to RequiredRelation.
     */
    public boolean permits(ActionName actionName, NodeRelation relationOfTarget) {
        return authorizes.equals(actionName) && requiredRelation.isSatisfiedBy(relationOfTarget);
    }

}
