/*
 * Lists the roles; their declaration order sets each role's rank in AccessRole, highest access
 * first.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

public enum AccessRoleName {
    OWNER,
    EDITOR,
    VIEWER,
    PREVIEWER;
}
