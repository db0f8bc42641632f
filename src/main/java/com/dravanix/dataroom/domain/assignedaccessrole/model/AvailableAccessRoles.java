/*
 * Holds the fixed catalogue of access roles and the actions each one grants, and lets callers look
 * up a role by name or take the whole catalogue. The catalogue is built once, in a static set,
 * when the class loads. Every instance shares it, so instances carry no state of their own. Four
 * roles are defined, OWNER, EDITOR, VIEWER and PREVIEWER, listing 35, 19, 5 and 2 rights
 * respectively over dataroom, folder, file and content actions. Each smaller role's actions also
 * appear in the role before it.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroomcontent.model.actions.DataroomContentActionName;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;

import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * With no instance fields, the generated equals and hashCode treat every instance as equal, and
 * toString prints nothing of the catalogue. Any instance made with the no-argument constructor
 * reads the same static set.
 */
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public final class AvailableAccessRoles {
    /**
     * Set.of builds unmodifiable sets and throws IllegalArgumentException when two elements are
     * equal, so listing the same right twice within one role, or two equal roles, would make class
     * initialisation fail. Every OWNER right is built with onAssignedNodeAndBelow. EDITOR instead
     * gets folder DELETE and RENAME through onlyBelowAssignedNode, so those two entries differ
     * from OWNER's for the same actions. CLASSIFY comes from DataroomContentActionName, not
     * FilesActionName, even though it sits among the file rights. The field is package-private, so
     * code in this package can read it without creating an instance.
     */
    static final Set<AccessRole> AVAILABLE_ACCESS_ROLES = Set.of(
            AccessRole.from(
                    AccessRoleName.OWNER,
                    Set.of(
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.DELETE),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.RENAME),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.SHARE_FILES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.SHARE_FOLDER),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.ASSIGN_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.CHANGE_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.REVOKE_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.CREATE_DELETION_PERIOD),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.REMOVE_DELETION_PERIOD),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.MANAGE_PUBLIC_LINK),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.READ_PUBLIC_LINK),

                        AccessRight.onAssignedNodeAndBelow(FolderActionName.DELETE),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.RENAME),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.SHARE_FILES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.SHARE_FOLDER),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.ASSIGN_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.CHANGE_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.REVOKE_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.MANAGE_PUBLIC_LINK),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.READ_PUBLIC_LINK),

                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DELETE),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.RENAME),
                        AccessRight.onAssignedNodeAndBelow(DataroomContentActionName.CLASSIFY),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_ACTIVITIES),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.PREVIEW),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.LIST_ASSIGNED_ACCESS_ROLES),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_DELETION_DATE),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_VERSIONS),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DOWNLOAD_VERSIONS),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.SET_FILE_STATUS)
                )
            ),
            AccessRole.from(
                    AccessRoleName.EDITOR,
                    Set.of(
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.SHARE_FILES),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.SHARE_FOLDER),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.READ_PUBLIC_LINK),

                        AccessRight.onlyBelowAssignedNode(FolderActionName.DELETE),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.SHARE_FILES),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.SHARE_FOLDER),
                        AccessRight.onlyBelowAssignedNode(FolderActionName.RENAME),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.READ_PUBLIC_LINK),

                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DELETE),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.RENAME),
                        AccessRight.onAssignedNodeAndBelow(DataroomContentActionName.CLASSIFY),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.PREVIEW),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_DELETION_DATE),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_VERSIONS),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DOWNLOAD_VERSIONS),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.SET_FILE_STATUS)
                    )
            ),
            AccessRole.from(
                    AccessRoleName.VIEWER,
                    Set.of(
                        AccessRight.onAssignedNodeAndBelow(DataroomActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.DOWNLOAD),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.PREVIEW),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_DELETION_DATE),
                        AccessRight.onAssignedNodeAndBelow(FolderActionName.DOWNLOAD)
                    )
            ),
            AccessRole.from(
                    AccessRoleName.PREVIEWER,
                    Set.of(
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.PREVIEW),
                        AccessRight.onAssignedNodeAndBelow(FilesActionName.VIEW_DELETION_DATE)
                    )
            )
    );

    /**
     * Scans the catalogue for the role whose name equals the argument and wraps it in an Optional.
     * A name with no matching role, such as null, yields an empty Optional rather than an
     * exception.
     */
    public Optional<AccessRole> get(AccessRoleName accessRoleName) {
        // Set.of has no defined iteration order, so findFirst picks a definite role only because
        // the four roles carry distinct names. With four entries, a linear scan is cheap.
        return AVAILABLE_ACCESS_ROLES.stream().
                filter(accessRole -> accessRole.getName().equals(accessRoleName))
                .findFirst();
    }

    /**
     * Returns the shared static set itself. It is unmodifiable, so a caller that tries to add or
     * remove a role gets UnsupportedOperationException, and its iteration order is unspecified.
     */
    public Set<AccessRole> all() {
        return AVAILABLE_ACCESS_ROLES;
    }
}
