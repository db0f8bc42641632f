package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

/**
 * Item on path to a content. Can be either a content item or a dataroom.
 */
public interface DataroomPathItemGraphQlView {
}
