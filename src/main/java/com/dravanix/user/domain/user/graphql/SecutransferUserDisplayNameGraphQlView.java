/*
 * What GraphQL shows to name a user: id, e-mail and name.
 */
package com.dravanix.user.domain.user.graphql;

import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserDisplayNameGraphQlView {

    /**
     * The id holds the UUID in its standard string form.
     */
    String id;
    String email;
    String firstName;
    String lastName;

    public static SecutransferUserDisplayNameGraphQlView from(SecutransferUser user) {
        // Delegates to the overload below, so both entry points build the view the same way.
        return from(user.getId(), user.getFullName(), user.getEmail());
    }

    /**
     * The parameters go in the order id, name, e-mail, while the fields go id, e-mail, first name,
     * last name; mind the difference when changing either.
     */
    public static SecutransferUserDisplayNameGraphQlView from(SecutransferUserId id,
                                                              SecutransferUserFullName fullName,
                                                              SecutransferUserEmail email) {
        // UUID.toString gives the 36-character hyphenated form. The first and last name are copied
        // as the full name holds them.
        return new SecutransferUserDisplayNameGraphQlView(id.getId().toString(), email.getEmail(),
                fullName.getFirstName(), fullName.getLastName());
    }
}
