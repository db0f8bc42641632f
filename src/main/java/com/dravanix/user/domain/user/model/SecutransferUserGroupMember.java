/*
 * A member of a user group: id, e-mail and registration state.
 */
package com.dravanix.user.domain.user.model;

public record SecutransferUserGroupMember(SecutransferUserId id,
                                          SecutransferUserEmail email,
                                          SecutransferUserState state) {

    public static SecutransferUserGroupMember from(SecutransferUser user) {
        return new SecutransferUserGroupMember(user.getId(), user.getEmail(), user.getState());
    }
}
