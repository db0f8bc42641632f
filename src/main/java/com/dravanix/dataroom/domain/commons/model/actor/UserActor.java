/*
 * An Actor identified by a user's id and email, with the display name held as a plain String.
 */
package com.dravanix.dataroom.domain.commons.model.actor;

import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

public record UserActor(SecutransferUserId userId, SecutransferUserEmail email, String name)
    implements Actor {

    /**
     * Takes the name by unwrapping the user's full-name value into a String.
     */
    public static UserActor from(SecutransferUser secutransferUser) {
        return new UserActor(
            secutransferUser.getId(),
            secutransferUser.getEmail(),
            secutransferUser.getFullName().getFullName()
        );
    }
}
