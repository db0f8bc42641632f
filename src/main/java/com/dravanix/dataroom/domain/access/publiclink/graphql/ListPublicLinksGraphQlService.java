/*
 * Serves the publicLinksOnWhichIHaveAccess query. Behind the release flag, it lists the public
 * links available to the current user and maps each to a details view in the service's order.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.ListPublicLinksForUserService;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.graphql.UnsupportedApiException;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;

import java.util.List;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class ListPublicLinksGraphQlService {

    private final ReleaseFlagResolver releaseFlagResolver;
    private final ListPublicLinksForUserService listPublicLinksForUserService;

    @DgsQuery
    public List<PublicLinkDetailsGraphQlView> publicLinksOnWhichIHaveAccess(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {

        // This query throws when the flag is off, unlike the publicLink field fetchers, which
        // return NOT_PUBLICLY_SHARED instead.
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
            throw new UnsupportedApiException("Endpoint not callable yet");
        }

        SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // The service filters by the user id; toList returns an unmodifiable list, and an empty
        // service result gives an empty list.
        return listPublicLinksForUserService.listFor(currentUser.getId()).stream()
                .map(PublicLinkDetailsGraphQlView::from)
                .toList();
    }
}
