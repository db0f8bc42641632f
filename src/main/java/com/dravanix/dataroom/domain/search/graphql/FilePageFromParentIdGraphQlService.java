/*
 * Resolves the filePageFromParentId GraphQL query. It reads the authenticated user from the
 * fetching environment and asks GetFilePageFromParentIdService.findPage for a page number for the
 * given file. The call passes a page size and the user's id, and the resulting number is returned
 * to the client unchanged.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.search.application.GetFilePageFromParentIdService;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@DgsComponent
public class FilePageFromParentIdGraphQlService {
    private final GetFilePageFromParentIdService getFilePageFromParentIdService;
    @DgsQuery(field = "filePageFromParentId")
    public Integer getFilePageFromParentId(DgsDataFetchingEnvironment dgsDataFetchingEnvironment, @InputArgument(name = "fileId") @NonNull UUID fileUUId, @InputArgument(name = "pageSize") Optional<Integer> pageSize) {
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // A missing pageSize argument falls back to 50. A supplied value, including zero or a
        // negative number, is passed on as is.
        return getFilePageFromParentIdService.findPage(fileUUId, pageSize.orElse(50),user.getId());
    }
}
