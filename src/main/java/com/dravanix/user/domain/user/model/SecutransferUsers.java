/*
 * The stored users: lookups by id and e-mail, group members, display details and the admin
 * checks.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface SecutransferUsers {

    Optional<SecutransferUser> findBy(SecutransferUserId id);

    Optional<SecutransferUser> findBy(SecutransferUserEmail email);

    /**
     * Ids without a user are left out.
     */
    Collection<SecutransferUser> findAllById(Set<SecutransferUserId> ids);

    /**
     * E-mails without a user are left out.
     */
    Collection<SecutransferUser> findAllByEmail(Set<SecutransferUserEmail> emails);

    Set<SecutransferUserGroupMember> findAllInGroup(SecutransferUserGroupId groupId);

    /**
     * Ids without a user get no entry.
     */
    Map<SecutransferUserId, SecutransferUserDetail> findDetailsById(Set<SecutransferUserId> ids);

    /**
     * The user that stands for a caller who has not signed in. It is not stored and has no groups.
     */
    SecutransferUser findAnonymous();

    /**
     * A system administrator: flagged as one, or member of a group with the role ROLE_ADMIN.
     */
    boolean isUserAdmin(SecutransferUserId id);

    /**
     * Member of a group with the role ROLE_MANAGE_GROUP_ACCESS.
     */
    boolean mayManageGroupAccess(SecutransferUserId id);
}
