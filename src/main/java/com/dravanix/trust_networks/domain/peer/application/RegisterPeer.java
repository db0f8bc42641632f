/*
 * Registers this peer with the registry and records the outcome on its identity key. It refuses to
 * run when a key is already active or registered. Otherwise it gets or creates a key with a CSR
 * built from the configured hostname, customer id and base URL, and sends the customer id, base
 * URL and CSR through PeerRegistrations. On success it triggers a Registered event carrying the
 * returned peer id. The status helpers read the same key store.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrationError;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrations;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class RegisterPeer {

    private final PeerConfiguration peerConfiguration;
    private final PeerIdentityKeys peerIdentityKeys;
    private final PeerRegistrations peerRegistrations;


    /**
     * Registers the peer with the global registry.
     *
     * @return Either a Failure or a Success. Upon Success the identity key is returned after the registration event was applied.
     */
    public Either<PeerRegistrationError, PeerIdentityKey> register() {
        // This guard keeps a second registration from creating or sending another CSR while one
        // key is in use.
        if (this.isActiveOrRegistered()) {
            return Result.fail(PeerRegistrationError.ALREADY_REGISTERED);
        }

        var maybeCreatedIdentityKey = PeerIdentityKey.getOrCreateIdentityKey(
                this.peerIdentityKeys,
                this.peerConfiguration.getHostname(),
                this.peerConfiguration.getCustomerId(),
                this.peerConfiguration.getBaseUrl()
        );

        // An empty result means no CSR could be produced, which is reported as
        // INVALID_CSR_GENERATION.
        if (maybeCreatedIdentityKey.isEmpty()) {
            return Result.fail(PeerRegistrationError.INVALID_CSR_GENERATION);
        }

        final var createdIdentityKey = maybeCreatedIdentityKey.get();
        // The base URL and CSR come from the key, not from configuration, so they match whatever
        // key getOrCreateIdentityKey returned.
        final var peerRegistrationResponse = peerRegistrations.register(
                this.peerConfiguration.getCustomerId(),
                createdIdentityKey.getBaseUrl(),
                createdIdentityKey.getCertificateSignRequest()
        );

        // Registry errors are passed through unchanged, and no event is triggered, so the key
        // keeps its previous status.
        if (peerRegistrationResponse.isLeft()) {
            return Result.fail(peerRegistrationResponse.getLeft());
        }

        // The certificate is not awaited here; the key is marked registered with the returned peer id.
        final var peerId = peerRegistrationResponse.get()
                .peerId();
        // The value returned is the key as it stands after the Registered event is applied.
        return Result.success(this.peerIdentityKeys.trigger(PeerIdentityKeyEvent.Registered.now(createdIdentityKey.getId(), PeerId.from(peerId))));
    }

    public boolean isActiveOrRegistered() {
        return this.peerIdentityKeys.getActiveOrRegistered().isPresent();

    }

    /**
     * Active is checked first so that an active key reports ACTIVE; the second lookup can then
     * only report REGISTERED.
     */
    public String resolveRegistrationStatus() {
        if (this.peerIdentityKeys.getActive().isPresent()) {
            return "ACTIVE";
        }
        if (this.peerIdentityKeys.getActiveOrRegistered().isPresent()) {
            return "REGISTERED";
        }
        return "NOT_REGISTERED";
    }

}
