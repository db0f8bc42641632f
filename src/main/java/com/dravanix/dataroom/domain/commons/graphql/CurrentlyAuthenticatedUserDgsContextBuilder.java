/*
 * Supplies the custom context for each DGS request by looking up the currently authenticated user.
 * CurrentlyAuthenticatedGraphQlUser later reads this same object back.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.context.DgsCustomContextBuilder;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CurrentlyAuthenticatedUserDgsContextBuilder implements DgsCustomContextBuilder<SecutransferUser> {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;

    @Override
    public SecutransferUser build() {
        // Anything the service throws when no user is authenticated propagates out of context
        // building.
        return findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
    }
}
