/*
 * Serves the createPublicLinkToken mutation. A request passes the release-flag gate, then the
 * caller is resolved as the actor and the target id is handed to the token service. The service's
 * Either result is unwrapped: a failure becomes a thrown domain error, and a success is logged and
 * mapped to the payload view. Nothing reaches the service while the flag is off.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.CreatePublicLinkTokenService;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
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
public class CreatePublicLinkTokenGraphQlService {

    private final ReleaseFlagResolver releaseFlagResolver;
    private final CreatePublicLinkTokenService createPublicLinkTokenService;

    @DgsMutation(field = "createPublicLinkToken")
    public CreatePublicLinkTokenPayloadGraphQlView createPublicLinkToken(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument(value = "input") @NonNull CreatePublicLinkTokenGraphQlInput input
    ) {

        // The flag is checked before the user is resolved or anything is written, so a disabled
        // feature fails fast as an unsupported API rather than as a domain error.
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
            throw new UnsupportedApiException("Endpoint not callable yet");
        }

        SecutransferUser actor = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        UUID targetId = input.getTargetId();
        // Calling this twice for the same target is meant to yield a token both times, because the
        // service may return an existing token instead of creating one. The left side of the
        // Either carries the ErrorCode.
        Either<ErrorCode, PublicLinkToken> createOrReturnExisting = Either.narrow(createPublicLinkTokenService.createOrReturnExisting(targetId, actor));

        // Failures are rethrown so GraphQL reports an error instead of returning a partial
        // payload; Result.getSuccess below is reached only on success.
        if (Result.hasFailed(createOrReturnExisting)) {
            throw DomainErrorException.from(Result.getFailure(createOrReturnExisting));
        }

        PublicLinkToken result = Result.getSuccess(createOrReturnExisting);
        // Only identifiers are logged here (actor id, target id, token id), never the token string
        // itself.
        log.info("createPublicLinkToken succeeded: actor=[{}], targetId=[{}], publicLinkTokenId=[{}]", actor.getId().getId(), targetId, result.id().id());

        return CreatePublicLinkTokenPayloadGraphQlView.from(result);
    }

}
