/*
 * Answers a challenge for a certificate signing request id by signing that request's PEM text with
 * the matching key pair's private key. verify looks the key up by CSR id, and the key's state
 * decides whether it is signed. Every miss or error path yields the same empty response instead of
 * an exception.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.trust_networks.domain.peer.model.CertificateSignRequest;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VerifyPeer {

    private static final Logger log = LogManager.getLogger(VerifyPeer.class);

    private final PeerIdentityKeys peerIdentityKeys;

    public PeerChallengeResponse verify(UUID csrId) {
        // An unknown CSR id gives EMPTY, whose csr and signature are both empty strings.
        return peerIdentityKeys.getByCsrId(csrId)
            .map(this::sign)
            .orElse(PeerChallengeResponse.EMPTY);
    }

    private PeerChallengeResponse sign(PeerIdentityKey peerIdentityKey) {
        // No default branch: the switch must cover every PeerIdentityKey variant, so adding one
        // fails compilation until it is handled here.
        return switch (peerIdentityKey) {
            case PeerIdentityKey.Created created ->
                sign(created.getCertificateSignRequest(), created.getKeyPair().getPrivate());
            case PeerIdentityKey.Registered registered ->
                sign(registered.getCertificateSignRequest(), registered.getKeyPair().getPrivate());
            // Active and invalid keys get no challenge response.
            case PeerIdentityKey.Active _ -> PeerChallengeResponse.EMPTY;
            case PeerIdentityKey.Invalid _ -> PeerChallengeResponse.EMPTY;
        };
    }

    private PeerChallengeResponse sign(CertificateSignRequest csr, PrivateKey privateKey) {
        try {
            String pem = csr.getPem();

            // Sign the PEM
            Signature sig = Signature.getInstance("SHA384withECDSA");
            sig.initSign(privateKey);
            // The signed bytes are the UTF-8 encoding of the exact PEM string returned in the
            // response, so a verifier must check against that text unchanged.
            sig.update(pem.getBytes(StandardCharsets.UTF_8));
            // The JDK's ECDSA output is DER-encoded; it is then turned into standard, not
            // URL-safe, Base64.
            byte[] signedData = sig.sign();

            // Encode the signature as Base64 string
            String signatureBase64 = Base64.getEncoder().encodeToString(signedData);

            return new PeerChallengeResponse(pem, signatureBase64);
        } catch (Exception e) {
            log.error("Failed to sign challenge", e);
            // Errors such as a private key that is not an EC key end here and return EMPTY after
            // logging.
            return PeerChallengeResponse.EMPTY;
        }
    }

    public record PeerChallengeResponse(String csr, String signature) {
        private static final PeerChallengeResponse EMPTY = new PeerChallengeResponse("", "");
    }
}
