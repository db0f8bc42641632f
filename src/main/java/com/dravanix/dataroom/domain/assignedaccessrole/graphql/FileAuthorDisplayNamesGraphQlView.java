/*
 * Immutable GraphQL result that pairs the requested file id with the display-name views of its
 * users.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.user.domain.user.graphql.SecutransferUserDisplayNameGraphQlView;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record FileAuthorDisplayNamesGraphQlView(

        UUID fileId,
        List<SecutransferUserDisplayNameGraphQlView> users

) {

    public FileAuthorDisplayNamesGraphQlView(final UUID fileId,
                                             final List<SecutransferUserDisplayNameGraphQlView> users) {
        Objects.requireNonNull(fileId);
        // List.copyOf rejects a null list or null elements, and it detaches the record from later
        // changes to the caller's list.
        final List<SecutransferUserDisplayNameGraphQlView> copyOfUsers = List.copyOf(users);

        this.fileId = fileId;
        this.users = copyOfUsers;
    }
}
