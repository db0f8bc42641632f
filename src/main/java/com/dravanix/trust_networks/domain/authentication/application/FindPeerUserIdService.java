/*
 * Resolves a user id for requests made by a peer. It validates the peer token in the request, then
 * obtains the peer's user through CreatePeerUserService.getOrCreate using the token's peer id. It
 * returns that user's UUID as text. Any failing step yields an empty Optional and the reason is
 * discarded.
 */
package com.dravanix.trust_networks.domain.authentication.application;

import com.dravanix.authentication.IUserUuidExtractor;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.application.ValidatePeerTokenService;
import com.dravanix.trust_networks.domain.user.application.CreatePeerUserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class FindPeerUserIdService implements IUserUuidExtractor {

    private final ValidatePeerTokenService validatePeerTokenService;
    private final CreatePeerUserService createPeerUserService;

    @Override
    public Optional<String> extractUserUuidFromRequest(HttpServletRequest request) {
        var peerTokenEither = this.validatePeerTokenService.validate(request);
        if (Result.hasFailed(peerTokenEither)) {
            return Optional.empty();
        }

        // get() is reached only after the failure branch returned, so the Either holds a value
        // here.
        var peerToken = peerTokenEither.get();

        // The lookup depends on the peer id taken from the validated token, so it cannot run
        // before the token check.
        var peerUserEither = createPeerUserService.getOrCreate(peerToken.getPeerId());
        if (Result.hasFailed(peerUserEither)) {
            return Optional.empty();
        }

        var peerUser = peerUserEither.get();
        return Optional.of(peerUser.getUserId().getId().toString());
    }
}
