/*
 * Names a role, ranks it and holds its set of rights; an action is authorized when any single
 * right in the set permits it.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessRole {

    @NonNull
    AccessRoleName name;
    int order; // The lower the order value, the higher the level of access rights.
    @NonNull
    @Getter(AccessLevel.PACKAGE)
    Set<AccessRight> rights;

    static AccessRole from(AccessRoleName name, Set<AccessRight> rights) {
        // The rank is the enum position, so OWNER gets 0, EDITOR 1, VIEWER 2 and PREVIEWER 3;
        // reordering AccessRoleName changes every rank.
        return new AccessRole(name, name.ordinal(), rights);
    }

    boolean isActionAuthorized(ActionName actionName, NodeRelation relationOfTarget) {
        return rights.stream().anyMatch(accessRight -> accessRight.permits(actionName, relationOfTarget));
    }

}
