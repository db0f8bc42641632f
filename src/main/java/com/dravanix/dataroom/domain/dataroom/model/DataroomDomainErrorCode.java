/*
 * Enumerates the dataroom domain's rule failures, each constant paired with a fixed dot-separated
 * code string. The codes cover missing datarooms or access, missing authorization or licence for
 * creating, renaming, deleting or revoking, and lifecycle conflicts such as leaving with
 * group-derived access, soft deletion, restoring a non-deleted dataroom and revoking the last
 * owner.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum DataroomDomainErrorCode implements DataroomErrorCode {

    CANNOT_LEAVE_DATAROOM_WITH_GROUP_DERIVED_ACCESS("cannot.leave.dataroom.with.group.derived.access"),
    CANNOT_SOFT_DELETE_DATAROOM("cannot.soft.delete.dataroom"),
    CANNOT_RESTORE_NON_DELETED_DATAROOM("cannot.restore.non.deleted.dataroom"),
    CANNOT_REVOKE_LAST_DATAROOM_OWNER("cannot.revoke.last.dataroom.owner"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
    DATAROOM_NOT_ORPHANED("dataroom.not.orphaned"),
    USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
    USER_IS_NOT_AUTHORIZED_TO_DELETE_DATAROOM("user.is.not.authorized.to.delete.dataroom"),
    USER_IS_NOT_AUTHORIZED_TO_REVOKE_ASSIGNED_ACCESS_ROLES("user.is.not.authorized.to.revoke.assigned.access.roles"),
    USER_IS_NOT_LICENSED_FOR_CREATING_DATAROOMS("user.is.not.licensed.for.creating.datarooms"),
    USER_IS_NOT_AUTHORIZED_TO_CREATE_ENCRYPTED_DATAROOM("user.is.not.authorized.to.create.encrypted.dataroom"),
    USER_IS_NOT_AUTHORIZED_TO_CREATE_UNENCRYPTED_DATAROOM("user.is.not.authorized.to.create.unencrypted.dataroom"),
    USER_IS_NOT_AUTHORIZED_TO_RENAME_DATAROOM("user.is.not.authorized.to.rename.dataroom");

    /**
     * Lombok's getter on this field supplies getErrorCode, so the enum meets DataroomErrorCode
     * without a hand-written method.
     */
    @Getter
    final String errorCode;

}
