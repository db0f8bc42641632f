/*
 * Marker type for content-change views; DataroomContentChangedGraphQlViewTypeResolver names each
 * implementation.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

public interface DataroomContentChangedGraphQlView {}
