/*
 * Paginated GraphQL result of a search. It holds a list of item views plus the page number and the
 * before and after flags kept by PaginatedGraphQlView.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.search.infrastructure.SearchResultEntity;
import com.dravanix.domain.commons.graphql.PaginatedGraphQlView;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor(access = PRIVATE)
public class SearchResultGraphQlView extends PaginatedGraphQlView<SearchResultItemGraphQlView> {

    public SearchResultGraphQlView(List<SearchResultItemGraphQlView> items, int page, boolean hasBefore, boolean hasAfter) {
        super(items, page, hasBefore, hasAfter);
    }

    public static SearchResultGraphQlView from(SearchResultEntity searchResultEntity, int page, boolean hasBefore) {
        // Each map entry pairs a found item with its path and becomes one item view. The list
        // follows the map's iteration order, so the order of results depends on the map that
        // getSearchResultItemToPath returns.
        List<SearchResultItemGraphQlView> searchResultItemGraphQlViews = searchResultEntity.getSearchResultItemToPath().entrySet().stream().map(entry -> SearchResultItemGraphQlView.from(entry.getKey(), entry.getValue())).toList();
        // hasAfter is read from the entity, while page and hasBefore come from the caller's
        // Pageable.
        return new SearchResultGraphQlView(searchResultItemGraphQlViews, page, hasBefore, searchResultEntity.isHasAfter());
    }
}
