/*
 * GraphQL query listDataroomsOnWhichIHaveAccess: it converts an optional page argument to a Spring
 * Pageable, asks ListDataroomsOnWhichIHaveAccessService for the datarooms, and maps each to a view
 * with the full-Dataroom factory.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;
import com.dravanix.dataroom.domain.dataroom.application.ListDataroomsOnWhichIHaveAccessService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class ListDataroomsOnWhichIHaveAccessGraphQlService {
    /**
     * Page size used when the client sends no page, so a request without paging still has an upper
     * bound on returned rows.
     */
    private static final int UNPAGED_FALLBACK_SIZE = 5_000;
    private final ListDataroomsOnWhichIHaveAccessService listDataroomsOnWhichIHaveAccessService;

    @DgsQuery(field = "listDataroomsOnWhichIHaveAccess")
    public List<DataroomGraphQlView> listDataroomsOnWhichIHaveAccess(@InputArgument(name = "page") final Optional<DataroomGraphQlPage> page) {
        // Without a page argument this requests page 0 of up to 5,000 datarooms, sorted by name
        // ascending.
        final DataroomGraphQlPage page1 = page.orElse(DataroomGraphQlPage.of(0, UNPAGED_FALLBACK_SIZE, DataroomGraphQlSort.of(GraphQlSortDirection.ASC, DataroomGraphQlSortProperty.NAME)));
        final var dataroomsIHaveAccessTo = listDataroomsOnWhichIHaveAccessService.listDataroomsOnWhichIHaveAccess(page1.toPageable());
        return dataroomsIHaveAccessTo.stream().map(DataroomGraphQlView::from).toList();
    }
}
