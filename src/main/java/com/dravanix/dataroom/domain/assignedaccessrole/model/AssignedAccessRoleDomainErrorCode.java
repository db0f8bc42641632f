/*
 * Enumerates domain-level failure reasons for assigned access role operations. Each constant is
 * paired with a dotted string code, and the Lombok-generated getErrorCode exposes that code to
 * satisfy AssignedAccessRoleErrorCode.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import lombok.Getter;

@Getter
public enum AssignedAccessRoleDomainErrorCode implements AssignedAccessRoleErrorCode {
    AT_LEAST_ONE_OF_THE_USERS_ALREADY_HAS_ACCESS_TO_DATAROOM("at.least.one.of.the.users.already.has.access.to.dataroom"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
    FILE_DOES_NOT_EXIST("file.does.not.exist"),
    FOLDER_DOES_NOT_EXIST("folder.does.not.exist"),
    IS_NOT_ORPHANED("is.not.orphaned"),
    USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
    USER_HAS_NO_ACCESS_TO_FILE("user.has.no.access.to.file"),
    USER_HAS_NO_ACCESS_TO_FOLDER("user.has.no.access.to.folder"),
    ACCESSROLE_NOT_AVAILABLE("accessrole.not.available"),
    ASSIGNED_ACCESS_ROLE_NOT_FOUND("assigned.access.role.not.found"),
    USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE("user.is.not.authorized.to.assign.an.access.role"),
    USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES("user.is.not.authorized.to.list.assigned.access.roles"),
    USER_IS_NOT_AUTHORIZED_TO_LIST_MINIMAL_ASSIGNED_ACCESS_ROLES("user.is.not.authorized.to.list.minimal.assigned.access.roles"),
    USER_IS_NOT_AUTHORIZED_TO_LIST_KEY_RECIPIENTS("user.is.not.authorized.to.list.key.recipients"),
    USER_HAS_NO_ACCESS_TO_ASSIGNED_ACCESS_ROLE("user.has.no.access.to.assigned.access.role"),
    LICENSED_ACTIONS_ADDRESS_ANOTHER_USER("licensed.actions.address.another.user"),
    USER_WAS_NOT_FOUND("user.was.not.found");
    /**
     * The dotted key returned by getErrorCode. Callers see this string rather than the constant
     * name, so editing it changes the reported code even when the constant stays the same.
     */
    final String errorCode;

    AssignedAccessRoleDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
