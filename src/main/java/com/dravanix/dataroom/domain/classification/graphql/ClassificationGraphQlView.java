/*
 * Wraps a classification id as the GraphQL result of the classification mutation.
 */
package com.dravanix.dataroom.domain.classification.graphql;

public record ClassificationGraphQlView(int id) {
    static ClassificationGraphQlView from(int id) {
        return new ClassificationGraphQlView(id);
    }
}
