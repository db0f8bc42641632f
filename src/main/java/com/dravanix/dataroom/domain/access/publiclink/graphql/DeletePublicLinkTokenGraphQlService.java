/*
 * Serves the deletePublicLinkToken mutation. A request passes the release-flag gate, then the
 * caller is resolved as the actor and the target id is passed to the delete service. An ErrorCode
 * failure is rethrown as a domain error. On success the UUID returned by the service is wrapped in
 * the payload and logged.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.DeletePublicLinkTokenService;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.graphql.UnsupportedApiException;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

@Log4j2
@DgsComponent
@AllArgsConstructor
public class DeletePublicLinkTokenGraphQlService {

    private final ReleaseFlagResolver releaseFlagResolver;
    private final DeletePublicLinkTokenService deletePublicLinkTokenService;

    @DgsMutation(field = "deletePublicLinkToken")
    public DeletePublicLinkTokenPayloadGraphQlView deletePublicLinkToken(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument(value = "input") @NonNull DeletePublicLinkTokenGraphQlInput input
    ) {

        // The flag is checked first, so a disabled feature never reaches the delete service and
        // surfaces as an unsupported API.
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
            throw new UnsupportedApiException("Endpoint not callable yet");
        }

        SecutransferUser actor = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        UUID targetId = input.getTargetId();
        // The success value is a UUID, which becomes the payload's targetId, so the client sees
        // the id the service reports rather than its own input.
        Either<ErrorCode, UUID> deleteResult = Either.narrow(deletePublicLinkTokenService.delete(targetId, actor));

        // Throwing turns the ErrorCode into a GraphQL error, so no payload is returned on failure.
        if (Result.hasFailed(deleteResult)) {
            throw DomainErrorException.from(Result.getFailure(deleteResult));
        }

        // The log line is written only after a successful delete and records only the actor and
        // target ids.
        log.info("deletePublicLinkToken succeeded: actor=[{}], targetId=[{}]", actor.getId().getId(), targetId);
        return new DeletePublicLinkTokenPayloadGraphQlView(Result.getSuccess(deleteResult));
    }

}
