/*
 * Reads the user that the DGS context builder placed in the request's custom context, from either
 * a data fetcher or a batch loader environment. Both entry points share one null check, so
 * resolvers and data loaders fail the same way when the context is empty.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.context.DgsContext;

import org.dataloader.BatchLoaderEnvironment;
import org.springframework.security.access.AccessDeniedException;

/**
 * Retrieves the currently authenticated user stored in the DGS custom context.
 */
public final class CurrentlyAuthenticatedGraphQlUser {

    /**
     * The class holds only static helpers and cannot be instantiated.
     */
    private CurrentlyAuthenticatedGraphQlUser() {
    }

    public static SecutransferUser from(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        return requireUser(DgsContext.getCustomContext(dgsDataFetchingEnvironment));
    }

    /**
     * Serves data loaders, which receive a batch loader environment instead of a data fetching
     * environment.
     */
    public static SecutransferUser from(BatchLoaderEnvironment environment) {
        return requireUser(DgsContext.getCustomContext(environment));
    }

    /**
     * Fails with an {@link AccessDeniedException} when the context holds no user, instead of handing
     * a null user to the application layer.
     */
    private static SecutransferUser requireUser(SecutransferUser user) {
        if (user == null) {
            throw new AccessDeniedException("No authenticated user in the GraphQL request context — CurrentlyAuthenticatedUserDgsContextBuilder did not run");
        }
        return user;
    }
}
