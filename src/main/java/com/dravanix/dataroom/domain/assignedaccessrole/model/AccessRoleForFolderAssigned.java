/*
 * Extends a role-assignment event with the id of the folder the role targets.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import java.util.UUID;

public interface AccessRoleForFolderAssigned extends AccessRoleAssigned
{

    UUID getForFolderId();

}
