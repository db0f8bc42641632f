/*
 * Builds ES384-signed JWTs that prove a peer's identity and expire five minutes after issue. The
 * active key's certificate goes in the x5c header, the subject is the peer id, and the token is
 * signed with the key pair's private key. Registry tokens carry no audience, while peer tokens
 * name the receiving peer as audience.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.http;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import io.vavr.control.Either;

import java.security.cert.CertificateEncodingException;
import java.security.interfaces.ECPrivateKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;

@Log4j2
public class PeerToken {

    private PeerToken() {
    }

    /**
     * The only failure value; each caller translates it into its own error type.
     */
    public enum TokenError {
        TOKEN_CREATION_FAILED
    }

    public static Either<TokenError, String> createForRegistry(PeerIdentityKey.Active activeKey) {
        return create(activeKey, null);
    }

    public static Either<TokenError, String> createForPeer(PeerIdentityKey.Active activeKey, PeerId audience) {
        return create(activeKey, audience);
    }

    /**
     * The private key must be an EC key, because it is cast for ECDSASigner. Certificate-encoding
     * and signing errors are logged and return TOKEN_CREATION_FAILED.
     */
    private static Either<TokenError, String> create(PeerIdentityKey.Active activeKey, @Nullable PeerId audience) {
        try {
            // x5c holds standard Base64 DER of this single certificate, with no intermediates.
            var certChain = List.of(Base64.encode(activeKey.getSignedCertificate().getCertificate().getEncoded()));
            var header = new JWSHeader.Builder(JWSAlgorithm.ES384)
                    .x509CertChain(certChain)
                    .build();

            // One Instant feeds both claims, so the lifetime is exactly five minutes. For example,
            // a token issued at 12:00:00 expires at 12:05:00.
            var now = Instant.now();
            var claimsBuilder = new JWTClaimsSet.Builder()
                    .subject(activeKey.getPeerId().getId().toString())
                    .expirationTime(Date.from(now.plus(5, ChronoUnit.MINUTES)))
                    .issueTime(Date.from(now));

            if (audience != null) {
                claimsBuilder.audience(audience.getId().toString());
            }

            var claims = claimsBuilder.build();
            var jwt = new SignedJWT(header, claims);
            jwt.sign(new ECDSASigner((ECPrivateKey) activeKey.getKeyPair().getPrivate()));
            return Result.success(jwt.serialize());
        } catch (JOSEException | CertificateEncodingException e) {
            log.error("Failed to create peer JWT", e);
            return Result.fail(TokenError.TOKEN_CREATION_FAILED);
        }
    }
}
