/*
 * Immutable GraphQL payload for the deleteContents mutation, holding only a success flag;
 * instances are created only through the static from factory.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeleteContentsPayloadGraphQlView {

    boolean success;

    public static DeleteContentsPayloadGraphQlView from(boolean success) {
        return new DeleteContentsPayloadGraphQlView(success);
    }
}
