/*
 * Validates a signed JWT issued under one of several root certificates and addressed to a given
 * peer, yielding either the first failed check or a token that carries the subject's UUID. Checks
 * run in a fixed order: algorithm, subject presence and UUID form, root lookup by serial,
 * signature with that root's key, expiry, then audience. Any exception, such as unparseable input
 * or a root key that is not an EC key, is logged and collapsed into INVALID_TOKEN.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import io.vavr.control.Either;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;
import lombok.extern.log4j.Log4j2;

import org.bouncycastle.util.Strings;

@Log4j2
@Value
public class RegistryToken {

    /**
     * Each constant names the first check a token failed in from; INVALID_TOKEN covers anything
     * that threw.
     */
    public enum RegistryTokenError {
        INVALID_ALGORITHM,
        NOT_SIGNED_BY_ROOT,
        MISSING_EXPIRATION,
        EXPIRED_TOKEN,
        MISSING_SUBJECT,
        INVALID_SUBJECT,
        ROOT_SERIAL_MISMATCH,
        MISSING_AUDIENCE,
        AUDIENCE_MISMATCH,
        INVALID_TOKEN
    }

    public static final JWSAlgorithm ALGORITHM = JWSAlgorithm.ES384;

    /**
     * Taken from the subject after verification, so it equals the serial number, read as a UUID,
     * of the root certificate whose key verified the token.
     */
    UUID rootKeySerialNumber;

    private RegistryToken(UUID rootKeySerialNumber) {
        this.rootKeySerialNumber = rootKeySerialNumber;
    }

    public static Either<RegistryTokenError, RegistryToken> from(
            String token,
            List<X509Certificate> rootCertificates,
            PeerId expectedPeerId
    ) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);

            if (!ALGORITHM.equals(jwt.getHeader().getAlgorithm())) {
                return Either.left(RegistryTokenError.INVALID_ALGORITHM);
            }

            JWTClaimsSet claims = jwt.getJWTClaimsSet();

            String subject = claims.getSubject();

            if (subject == null) {
                return Either.left(RegistryTokenError.MISSING_SUBJECT);
            }

            UUID rootKeySerialNumber;
            try {
                rootKeySerialNumber = UUID.fromString(subject);
            } catch (IllegalArgumentException e) {
                return Either.left(RegistryTokenError.INVALID_SUBJECT);
            }

            // The subject selects which root verifies the signature, so this lookup must come
            // before verification; the string forms are compared in constant time, and the first
            // matching certificate wins.
            final Optional<X509Certificate> expectedRootCert = rootCertificates
                    .stream()
                    .filter(cert -> Strings.constantTimeAreEqual(
                            subject,
                            RegistryToken.serialNumberAsUuid(cert).toString())
                    )
                    .findFirst();

            if (expectedRootCert.isEmpty()) {
                return Either.left(RegistryTokenError.ROOT_SERIAL_MISMATCH);
            }

            // The cast throws for a key that is not an EC key, and the catch below turns that into
            // INVALID_TOKEN.
            boolean verified = jwt.verify(new ECDSAVerifier((ECPublicKey) expectedRootCert.get().getPublicKey()));

            if (!verified) {
                return Either.left(RegistryTokenError.NOT_SIGNED_BY_ROOT);
            }

            Date exp = claims.getExpirationTime();
            if (exp == null) {
                return Either.left(RegistryTokenError.MISSING_EXPIRATION);
            }

            Instant expInstant = exp.toInstant();
            // A token expiring exactly now still passes, and no clock skew is allowed.
            if (expInstant.isBefore(Instant.now())) {
                return Either.left(RegistryTokenError.EXPIRED_TOKEN);
            }

            List<String> audience = claims.getAudience();

            if (audience == null || audience.isEmpty()) {
                return Either.left(RegistryTokenError.MISSING_AUDIENCE);
            }

            String expectedAudience = expectedPeerId.getId().toString();

            // One matching entry among several audiences is enough.
            boolean isAudienceMatching = audience.stream().anyMatch(audienceItem -> Strings.constantTimeAreEqual(audienceItem, expectedAudience));
            if (!isAudienceMatching) {
                return Either.left(RegistryTokenError.AUDIENCE_MISMATCH);
            }

            return Either.right(new RegistryToken(rootKeySerialNumber));
        } catch (Exception e) {
            log.warn("Registry token validation failed.", e);
            return Either.left(RegistryTokenError.INVALID_TOKEN);
        }
    }

    /**
     * Keeps only the low 128 bits of the serial: bits 64 to 127 become the high half and bits 0 to
     * 63 the low half, so serial 1 maps to 00000000-0000-0000-0000-000000000001 and longer serials
     * lose their top bits.
     */
    private static UUID serialNumberAsUuid(X509Certificate cert) {
        BigInteger serialNumber = cert.getSerialNumber();

        // Convert BigInteger to two long values (most significant & least significant)
        long mostSigBits = serialNumber.shiftRight(64).longValue();  // Upper 64 bits
        long leastSigBits = serialNumber.longValue();                // Lower 64 bits

        return new UUID(mostSigBits, leastSigBits);
    }
}
