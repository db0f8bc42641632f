/*
 * Immutable page of activity views, plus the requested page number and size and whether pages
 * exist before and after it.
 */
package com.dravanix.dataroom.domain.activity.graphql;

import static lombok.AccessLevel.PRIVATE;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class PaginatedFileActivitiesGraphQlView {

    List<FileActivityGraphQlView> items;
    int pageSize;
    int page;
    boolean hasBefore;
    boolean hasAfter;

    /**
     * The argument order differs from the field order, and the factory swaps page and pageSize
     * into place.
     */
    public static PaginatedFileActivitiesGraphQlView of(List<FileActivityGraphQlView> items, int page, int pageSize, boolean hasPrevious, boolean hasNext) {
        return new PaginatedFileActivitiesGraphQlView(items, pageSize, page, hasPrevious, hasNext);
    }
}
