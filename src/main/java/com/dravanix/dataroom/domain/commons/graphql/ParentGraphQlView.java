package com.dravanix.dataroom.domain.commons.graphql;

/**
 * Marker for views that can be a parent (dataroom or folder); the concrete GraphQL type is
 * chosen by {@link ParentTypeResolver}.
 */
public interface ParentGraphQlView {

}
