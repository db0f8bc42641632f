/*
 * Activates a peer identity key once a signed certificate arrives for its certificate signing
 * request. The public activate finds the key by CSR id and dispatches on its state, and only a
 * Registered key goes further; every other state, or a missing key, maps to a PeerActivationError.
 * The private overload checks that the key belongs to the given peer, parses the PEM certificate,
 * then fires an Activated event through PeerIdentityKeys and accepts the outcome only if the key
 * comes back Active. The whole path runs in one Spring transaction.
 */
package com.dravanix.trust_networks.domain.peer.application;

import static com.dravanix.trust_networks.domain.peer.application.ActivatePeer.PeerActivationError.*;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey.Active;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey.Created;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey.Invalid;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey.Registered;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.SignedCertificate;

import io.vavr.control.Either;

import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ActivatePeer {

    public enum PeerActivationError {
        PEER_NOT_FOUND,
        CSR_NOT_FOUND,
        INVALID_CERTIFICATE,
        UPDATE_FAILED,
        WRONG_PEER_IDENTITY_KEY_STATUS_CREATED,
        WRONG_PEER_IDENTITY_KEY_STATUS_ACTIVE,
        WRONG_PEER_IDENTITY_KEY_STATUS_INVALID,
    }

    private final PeerIdentityKeys peerIdentityKeys;

    /**
     * Example: a key found in state Created yields Left(WRONG_PEER_IDENTITY_KEY_STATUS_CREATED),
     * and an unknown csrId yields Left(CSR_NOT_FOUND). The switch has no default branch, so it
     * relies on these four cases covering every key state.
     */
    @Transactional
    public Either<PeerActivationError, PeerIdentityKey.Active> activate(UUID peerId, UUID csrId, String certificatePem) {
        return peerIdentityKeys.getByCsrId(csrId)
            .<Either<PeerActivationError, PeerIdentityKey.Active>>map(peerIdentityKey ->
                switch (peerIdentityKey) {
                    case Created ignore ->
                        Result.fail(WRONG_PEER_IDENTITY_KEY_STATUS_CREATED);
                    case Registered registered ->
                        activate(registered, peerId, certificatePem);
                    case PeerIdentityKey.Active ignore ->
                        Result.fail(WRONG_PEER_IDENTITY_KEY_STATUS_ACTIVE);
                    case Invalid ignore ->
                        Result.fail(WRONG_PEER_IDENTITY_KEY_STATUS_INVALID);
                }
            )
            .orElseGet(() -> Result.fail(CSR_NOT_FOUND));
    }

    private Either<PeerActivationError, PeerIdentityKey.Active> activate(PeerIdentityKey.Registered registered, UUID peerId,
                                                                         String certificatePem) {
        // A CSR id owned by a different peer is reported as PEER_NOT_FOUND rather than as a status
        // error.
        if (!Objects.equals(registered.getPeerId().getId(), peerId)) {
            return Result.fail(PEER_NOT_FOUND);
        }
        var certificateEither = SignedCertificate.from(certificatePem);
        if (certificateEither.isLeft()) {
            return Result.fail(INVALID_CERTIFICATE);
        }
        var activateEvent = PeerIdentityKeyEvent.Activated.now(registered.getId(), certificateEither.get());
        var updated = peerIdentityKeys.trigger(activateEvent);
        // Any other state returned by trigger is reported as UPDATE_FAILED.
        if (updated instanceof Active active) {
            return Result.success(active);
        }
        return Result.fail(UPDATE_FAILED);
    }

}
