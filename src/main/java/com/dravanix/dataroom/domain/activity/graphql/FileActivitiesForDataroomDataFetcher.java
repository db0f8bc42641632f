/*
 * Serves the dataroom-wide activity query. It checks the caller against the sys-admin service and
 * fetches one page of unified activities for the dataroom, sorted by happenedAt. It then maps each
 * activity to a view carrying its content id and path and wraps the views with the paging flags.
 */
package com.dravanix.dataroom.domain.activity.graphql;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.dravanix.user.domain.user.application.IsSysAdminService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.security.access.AccessDeniedException;

/**
 * GraphQL query to fetch all file activities for a dataroom.
 * This GraphQL query is only accessible to SysAdmins.
 */
@DgsComponent
@AllArgsConstructor
public class FileActivitiesForDataroomDataFetcher {

    private final IsSysAdminService isSysAdminService;
    private final FileActivities fileActivities;

    @DgsQuery(field = "fileActivitiesForDataroom")
    public PaginatedFileActivitiesGraphQlView getFileActivitiesForDataroom(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument(name = "dataroomId") UUID dataroomId,
            @InputArgument(name = "page") PageInputGraphQlPage pageInput) {

        var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // The check comes before any query, so a non-admin caller gets an AccessDeniedException
        // and no activity data is read.
        if (!isSysAdminService.isSysAdmin(user.getId())) {
            throw new AccessDeniedException("The user is not authenticated to call file activities for dataroom.");
        }
        var page = fileActivities.findUnifiedActivitiesByDataroomId(DataroomId.from(dataroomId), pageInput.toPageable("happenedAt"));
        // Unknown types are filtered after the page is fetched, so items can be shorter than the
        // size: a page of 20 with 2 unrecognised rows returns 18 items, while hasNext still
        // reflects the stored page. Page number and size are echoed from the input, not taken from
        // the result.
        return PaginatedFileActivitiesGraphQlView.of(
                page.getContent().stream()
                        .map(FileActivityGraphQlView::from)
                        .filter(item -> item.getActivityType() != FileActivityGraphQlType.UNKNOWN_ACTIVITY)
                        .toList(),
                pageInput.getPage(),
                pageInput.getSize(),
                page.hasPrevious(),
                page.hasNext()
        );
    }
}
