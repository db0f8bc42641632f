/*
 * Batches the publicLink field for datarooms. Existing tokens are loaded for all requested ids in
 * one query. Only when tokens exist are the current user's role assignments loaded, and only for
 * datarooms that have one. The static method then decides, per dataroom, whether the link is
 * hidden, shown as shared without its token, or shown with its token value.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = DataroomPublicLinkBatchLoader.NAME)
public class DataroomPublicLinkBatchLoader implements MappedBatchLoaderWithContext<UUID, PublicLinkGraphQlView> {

    /**
     * The dataroom data fetcher uses this name to obtain the loader.
     */
    public static final String NAME = "DataroomPublicLinkBatchLoader";

    private final PublicLinkTokens publicLinkTokens;
    private final AssignedAccessRoles assignedAccessRoles;
    private final AsyncTaskExecutor executor;

    public DataroomPublicLinkBatchLoader(PublicLinkTokens publicLinkTokens,
                                         AssignedAccessRoles assignedAccessRoles,
                                         @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.publicLinkTokens = publicLinkTokens;
        this.assignedAccessRoles = assignedAccessRoles;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, PublicLinkGraphQlView>> load(Set<UUID> dataroomIds, BatchLoaderEnvironment environment) {
        SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(environment);

        return CompletableFuture.supplyAsync(() -> {
            // The map holds entries only for datarooms that have a token; absent ids mean no
            // public link.
            Map<UUID, PublicLinkToken> tokensByDataroomId = publicLinkTokens.findAllFor(dataroomIds);
            // The role query is skipped when no token exists, since every dataroom would be
            // reported as not shared anyway.
            Set<AssignedAccessRolesForUserInDataroom> roles = tokensByDataroomId.isEmpty()
                    ? Set.of()
                    : assignedAccessRoles.findAllForSecutransferUserForDatarooms(
                            tokensByDataroomId.keySet().stream().map(DataroomId::from).collect(Collectors.toSet()),
                            currentUser.getId()
                    );
            return determinePublicLinkPerDataroom(dataroomIds, tokensByDataroomId, roles);
        }, executor);
    }

    /**
     * The method is static and depends only on its arguments. Every requested id gets an entry, so
     * no DataLoader key resolves to null.
     */
    static Map<UUID, PublicLinkGraphQlView> determinePublicLinkPerDataroom(Set<UUID> dataroomIds,
                                                                           Map<UUID, PublicLinkToken> existingTokensByDataroomId,
                                                                           Set<AssignedAccessRolesForUserInDataroom> roles) {
        // Collectors.toMap throws IllegalStateException if two role entries share the same
        // dataroom id, which fails the whole batch.
        Map<UUID, AssignedAccessRolesForUserInDataroom> rolesByDataroomId = roles.stream().collect(
                Collectors.toMap(r -> r.getInDataroom().getId(), Function.identity())
        );

        Map<UUID, PublicLinkGraphQlView> result = new HashMap<>();

        for (UUID dataroomId : dataroomIds) {
            ParentId parentId = ParentId.from(DataroomId.from(dataroomId));

            AssignedAccessRolesForUserInDataroom scopedRoles = rolesByDataroomId.get(dataroomId);
            // A user without roles scoped to this dataroom is treated like one with no access.
            boolean coversDataroom = scopedRoles != null && scopedRoles.covers(parentId);

            PublicLinkToken token = existingTokensByDataroomId.get(dataroomId);
            // Both conditions hide the link: an uncovered user never learns a token exists, and a
            // dataroom without a token is simply not shared.
            if (!coversDataroom || token == null) {
                result.put(dataroomId, PublicLinkGraphQlView.NOT_PUBLICLY_SHARED);
                continue;
            }

            // The READ_PUBLIC_LINK permission decides only whether the token string is exposed.
            // For example, with ids {D1, D2, D3}, where D1 and D2 have tokens and the user covers
            // both but is authorized only on D1: D1 gets (true, token), D2 gets
            // PUBLICLY_SHARED_WITHOUT_TOKEN and D3 gets NOT_PUBLICLY_SHARED.
            boolean tokenVisible = scopedRoles.isActionAuthorized(
                    DataroomAction.of(DataroomActionName.READ_PUBLIC_LINK, DataroomId.from(dataroomId))
            );
            if (tokenVisible) {
                result.put(dataroomId, new PublicLinkGraphQlView(true, token.token().value()));
            } else {
                result.put(dataroomId, PublicLinkGraphQlView.PUBLICLY_SHARED_WITHOUT_TOKEN);
            }
        }

        return result;
    }

}
