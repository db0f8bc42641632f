/*
 * Keeps the deprecated shareFiles mutation working by delegating to
 * ShareFileThroughDataroomGraphQl. Each use is logged at debug level so that remaining callers can
 * be detected.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

@Deprecated
@Log4j2
@DgsComponent
@AllArgsConstructor
public class ShareFileGraphQlService {

    private final ShareFileThroughDataroomGraphQl shareFileThroughDataroomGraphQl;

    @Deprecated(forRemoval = true)
    @DgsMutation(field = "shareFiles")
    public List<DataroomContentItemGraphQlView> shareFiles(@InputArgument(name = "files") @NonNull final Collection<ShareFileGraphqlInput> filesToShare,
                                                           @InputArgument(name = "parentId") @NonNull final String parentId,
                                                           @InputArgument(name = "findUniqueFileNames") final Optional<Boolean> findUniqueFileNames) {
        log.debug("Deprecated mutation shareFiles was used. This log message is used to identify if we can safely remove it.");
        // findUniqueFileNames is accepted but not forwarded, so its value never affects the
        // result.
        return shareFileThroughDataroomGraphQl.shareFiles(filesToShare, parentId);
    }

}
