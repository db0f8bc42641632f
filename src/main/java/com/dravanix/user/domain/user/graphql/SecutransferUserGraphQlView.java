/*
 * A user in GraphQL: id, e-mail and name. A view built from an id alone has no e-mail or name.
 */
package com.dravanix.user.domain.user.graphql;

import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGraphQlView {

    String id;
    String email;
    String firstName;
    String lastName;

    /**
     * Goes through SecutransferUserDetail so both paths fill the fields alike; the user's state,
     * groups and key are not carried over.
     */
    public static SecutransferUserGraphQlView from(SecutransferUser user) {
        return from(SecutransferUserDetail.from(user));
    }

    public static SecutransferUserGraphQlView from(SecutransferUserDetail detail) {
        return new SecutransferUserGraphQlView(detail.id().getId().toString(), detail.email().getEmail(),
                detail.fullName().getFirstName(), detail.fullName().getLastName());
    }

    /**
     * Builds the view without loading the user, so the getters for e-mail and both names return
     * null.
     */
    public static SecutransferUserGraphQlView from(SecutransferUserId id) {
        return new SecutransferUserGraphQlView(id.getId().toString(), null, null, null);
    }
}
