/*
 * Immutable GraphQL value holding only an integer classification id.
 */
package com.dravanix.dataroom.domain.file.graphql;

public record ClassificationGraphQlView(int id) {

    static ClassificationGraphQlView from(int id) {
        return new ClassificationGraphQlView(id);
    }
}
