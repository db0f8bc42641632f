/*
 * Contract for registering a peer and renewing its certificate. Each call returns an Either whose
 * left holds the failure reason and whose right holds the result.
 */
package com.dravanix.trust_networks.domain.peer.model;

import io.vavr.control.Either;

import java.util.UUID;

public interface PeerRegistrations {

    Either<PeerRegistrationError, PeerRegistrationResult> register(String name, String peerBaseUrl,
                                                                   CertificateSignRequest certificateSignRequest);
    Either<PeerCertificateRenewalError, PeerRenewalResult> renew(CertificateSignRequest certificateSignRequest,
                                                                 PeerIdentityKey.Active activeKey);

    /**
     * Takes the same arguments as renew plus a peer base URL.
     */
    Either<PeerCertificateRenewalError, PeerRenewalResult> renewWithUrlChange(
            CertificateSignRequest certificateSignRequest,
            PeerIdentityKey.Active activeKey,
            String peerBaseUrl
    );

    /**
     * Registration yields the peer's UUID; renewal yields the certificate as a string.
     */
    record PeerRegistrationResult(UUID peerId) {}
    record PeerRenewalResult(String certificate) {}
}
