/*
 * Resolves four boolean license fields on the user type, and the four resolvers' method names
 * serve as their field names. Each resolver calls licensedActionsOfThisRequest. That method first
 * refuses any user other than the authenticated one, then looks up that user's
 * LicensedActionsForUser. In a query the lookup result is stored in the GraphQL context under a
 * per-user key, so all four fields share one lookup. In other operation types each field looks it
 * up again.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import graphql.language.OperationDefinition;

import io.vavr.control.Try;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.security.access.AccessDeniedException;

@DgsComponent
@FieldDefaults(level = PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class SecuRoomsUserLicenseDataFetcher {

    /**
     * The injected source of license data. Its findLicensedActionsForUser is the only lookup these
     * fields use.
     */
    LicensedActions licensedActions;

    /**
     * Having no field attribute, DgsData maps this to the field with the method's name.
     */
    @DgsData(parentType = "SecutransferUser")
    public boolean isLicensedToCreateDatarooms(DgsDataFetchingEnvironment dfe) {
        return licensedActionsOfThisRequest(dfe).isUserLicensedToCreateDatarooms();
    }

    @DgsData(parentType = "SecutransferUser")
    public boolean isAllowedToCreateEncryptedDatarooms(DgsDataFetchingEnvironment dfe) {
        return licensedActionsOfThisRequest(dfe).isUserAuthorizedToCreateEncryptedDatarooms();
    }

    @DgsData(parentType = "SecutransferUser")
    public boolean isAllowedToCreateUnencryptedDatarooms(DgsDataFetchingEnvironment dfe) {
        return licensedActionsOfThisRequest(dfe).isUserAuthorizedToCreateUnencryptedDatarooms();
    }

    @DgsData(parentType = "SecutransferUser")
    public boolean isAllowedToUseAnyLicensedSecuroomsFeature(DgsDataFetchingEnvironment dfe) {
        return licensedActionsOfThisRequest(dfe).isUserAllowedToUseAnyLicensedSecuroomsFeature();
    }

    /**
     * The access check always runs first, even when a cached result exists, so a mismatched user
     * is rejected on every field.
     */
    private LicensedActionsForUser licensedActionsOfThisRequest(DgsDataFetchingEnvironment dfe) {
        var requestedCurrentUserId = requestedCurrentUserId(dfe);
        if (!isQuery(dfe)) {
            return licensedActions.findLicensedActionsForUser(requestedCurrentUserId);
        }
        // Within a query the lookup is done once per user and shared through the GraphQL context
        Try<LicensedActionsForUser> cachedLicenseFetchingTry = dfe.getGraphQlContext().computeIfAbsent(
                new LicensedActionsKey(requestedCurrentUserId),
                o -> Try.of(() -> licensedActions.findLicensedActionsForUser(requestedCurrentUserId)));
        // The cached value is a Try, so a failed lookup is stored as well. Every later field in
        // the same query rethrows that failure through get instead of trying the lookup again.
        return cachedLicenseFetchingTry.get();
    }

    /**
     * Only queries use the context cache, and any other operation type takes the uncached path.
     */
    private static boolean isQuery(DgsDataFetchingEnvironment dfe) {
        return dfe.getOperationDefinition().getOperation() == OperationDefinition.Operation.QUERY;
    }

    /**
     * The cast expects the source to be a SecutransferUserGraphQlView, and an id that is not a
     * UUID fails in UUID.fromString.
     */
    private static SecutransferUserId requestedCurrentUserId(DgsDataFetchingEnvironment dfe) {
        SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(dfe);
        SecutransferUserId requestedUserId = SecutransferUserId.from(UUID.fromString(((SecutransferUserGraphQlView) dfe.getSource()).getId()));
        // The ids are compared with equals. If the requested user is not the logged-in user,
        // AccessDeniedException is thrown before any license data is read.
        if (!currentUser.getId().equals(requestedUserId)) {
            throw new AccessDeniedException("Can only query for license to create datarooms for the currently logged in user!");
        }
        return requestedUserId;
    }

    /**
     * A dedicated record type gives a key that is equal for the same user within a request. It
     * cannot collide with other context entries keyed by a bare id.
     */
    private record LicensedActionsKey(SecutransferUserId userId) {}

}
