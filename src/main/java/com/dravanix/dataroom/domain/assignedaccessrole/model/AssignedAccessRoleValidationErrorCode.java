/*
 * Enumerates the reasons an assigned access role request fails validation. These cover malformed
 * ids, unknown users or groups, policy rejections, owner-role and group-derived-role rules, and
 * authorization. Each constant maps to a dotted string code.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import lombok.Getter;

@Getter
public enum AssignedAccessRoleValidationErrorCode implements AssignedAccessRoleErrorCode {
    ACCESS_ROLE_DOES_NOT_EXIST("access.role.does.not.exist"),
    ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM_IS_NOT_VALID("assigned.access.roles.for.user.in.dataroom.is.not.valid"),
    DATAROOM_ID_IS_NOT_VALID("dataroom.id.is.not.valid"),
    PARENT_ID_IS_NOT_VALID("parent.id.is.not.valid"),
    TARGET_ID_IS_NOT_VALID("target.id.is.not.valid"),
    EMAIL_ADDRESS_IS_NOT_VALID("email.address.is.not.valid"),
    FILE_ID_IS_NOT_VALID("file.id.is.not.valid"),
    FOLDER_ID_IS_NOT_VALID("folder.id.is.not.valid"),
    NO_USER_EXISTS_FOR_ONE_OF_THESE_EMAIL_ADDRESSES("no.user.exists.for.one.of.these.email.addresses"),
    USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
    TOO_MANY_USER_IDS_REQUESTED("too.many.user.ids.requested"),
    ONLY_EXISTING_USERS_CAN_BE_INVITED("only.existing.users.can.be.invited"),
    RECIPIENT_NOT_ALLOWED_BY_POLICY("recipient.not.allowed.by.policy"),
    ONLY_EXISTING_GROUPS_CAN_BE_INVITED("only.existing.groups.can.be.invited"),
    ONLY_EXISTING_GROUPS_CAN_BE_REVOKED("only.existing.groups.can.be.revoked"),
    GROUP_IDS_MUST_NOT_BE_EMPTY("group.ids.must.not.be.empty"),
    IS_NOT_AUTHORIZED("is.not.authorized"),
    AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED("at.least.one.owner.role.is.required"),
    CANNOT_CHANGE_GROUP_DERIVED_ROLE("cannot.change.group.derived.role");

    /**
     * Key exposed through the Lombok getter getErrorCode, the only value this enum contributes to
     * AssignedAccessRoleErrorCode.
     */
    final String errorCode;

    AssignedAccessRoleValidationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
