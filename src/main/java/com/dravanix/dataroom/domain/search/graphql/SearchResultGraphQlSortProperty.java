/*
 * Sortable search fields, each holding the property name that SearchResultGraphQlPage passes to
 * Spring's Sort.
 */
package com.dravanix.dataroom.domain.search.graphql;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SearchResultGraphQlSortProperty {

    ID("ID"),
    NAME("name"),
    SIZE("size"),
    SHARER("sharer"),
    LAST_MODIFIED("lastmodified");

    private final String propertyName;

}
