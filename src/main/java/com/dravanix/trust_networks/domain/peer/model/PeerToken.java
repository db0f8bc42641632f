/*
 * Checks a peer's signed JWT and yields a PeerToken with the peer's id and registered URL only if
 * every check passes. from runs a fixed chain of checks: the ES384 header, the leaf certificate
 * from the x5c chain, a root matched by key id that must have signed it, certificate validity, the
 * token signature under that certificate's key, exp and nbf, the subject as a known peer whose
 * certificate organization equals that id, and the first audience against this node's active
 * identity key. The first failing check returns its PeerTokenError as a Left, and any unexpected
 * exception becomes INVALID_TOKEN.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import io.vavr.control.Either;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import lombok.Value;
import lombok.extern.log4j.Log4j2;

/**
 * Fields become private final with getters, and the constructor is private, so a PeerToken exists
 * only after from has accepted a token.
 */
@Value
@Log4j2
public class PeerToken {

  /**
   * The header algorithm must equal this exactly. ECDSAVerifier below needs an EC key, so a
   * certificate with another key type fails the cast and reaches the outer catch as INVALID_TOKEN.
   */
  public static final JWSAlgorithm ALGORITHM = JWSAlgorithm.ES384;

  PeerId peerId;
  String peerUrl;

  private PeerToken(final PeerId peerId, final String peerUrl) {
    this.peerId = peerId;
    this.peerUrl = peerUrl;
  }

  public static Either<PeerTokenError, PeerToken> from(
      final String token,
      final List<X509Certificate> rootCertificates,
      final NetworkPeers networkPeers,
      final PeerIdentityKeys peerIdentityKeys) {
    try {
      final SignedJWT signedJwt = SignedJWT.parse(token);

      if (!ALGORITHM.equals(signedJwt.getHeader().getAlgorithm())) {
        return Either.left(PeerTokenError.INVALID_ALGORITHM);
      }

      final List<Base64> certChain = signedJwt.getHeader().getX509CertChain();
      if (certChain == null || certChain.isEmpty()) {
        return Either.left(PeerTokenError.MISSING_CERTIFICATE);
      }

      // Only the first x5c entry is used, as the peer's own certificate. Later chain entries are
      // ignored, and the issuing root must come from rootCertificates.
      final X509Certificate peerCert = parseCertificate(certChain.getFirst());
      if (peerCert == null) {
        return Either.left(PeerTokenError.INVALID_CERTIFICATE);
      }

      final Optional<AuthorityKeyId> akid = AuthorityKeyId.fromCertificate(peerCert);
      if (akid.isEmpty()) {
        return Either.left(PeerTokenError.CERTIFICATE_NOT_SIGNED_BY_ROOT);
      }
      // A root is picked by comparing its subject key id with the certificate's authority key id.
      // verify below must then prove that this root really signed the certificate, so a key id
      // match alone is not enough.
      final Optional<X509Certificate> matchedRootCertificate =
          rootCertificates.stream()
              .filter(rootCertificate -> akid.equals(AuthorityKeyId.subjectKeyIdFrom(rootCertificate)))
              .findFirst();
      if (matchedRootCertificate.isEmpty()) {
        return Either.left(PeerTokenError.CERTIFICATE_NOT_SIGNED_BY_ROOT);
      }
      try {
        peerCert.verify(matchedRootCertificate.get().getPublicKey());
      } catch (final Exception e) {
        return Either.left(PeerTokenError.CERTIFICATE_NOT_SIGNED_BY_ROOT);
      }
      try {
        peerCert.checkValidity();
      } catch (final Exception e) {
        return Either.left(PeerTokenError.CERTIFICATE_EXPIRED);
      }

      // Token signature verification using the peer certificate's public key
      final JWSVerifier verifier = new ECDSAVerifier((ECPublicKey) peerCert.getPublicKey());
      if (!signedJwt.verify(verifier)) {
        return Either.left(PeerTokenError.INVALID_SIGNATURE);
      }

      final JWTClaimsSet claims = signedJwt.getJWTClaimsSet();
      final Date exp = claims.getExpirationTime();
      if (exp == null) {
        return Either.left(PeerTokenError.MISSING_EXPIRATION);
      }
      final var now = Instant.now();
      // isBefore is strict, so a token whose exp equals the current instant still passes. A
      // missing nbf is accepted.
      if (exp.toInstant().isBefore(now)) {
        return Either.left(PeerTokenError.EXPIRED_TOKEN);
      }
      final Date nbf = claims.getNotBeforeTime();
      if (nbf != null && nbf.toInstant().isAfter(now)) {
        return Either.left(PeerTokenError.TOKEN_NOT_YET_VALID);
      }

      final String subject = claims.getSubject();
      if (subject == null) {
        return Either.left(PeerTokenError.MISSING_SUBJECT);
      }
      final PeerId peerId;
      try {
        peerId = PeerId.from(UUID.fromString(subject));
      } catch (final IllegalArgumentException e) {
        return Either.left(PeerTokenError.INVALID_SUBJECT);
      }
      final Optional<NetworkPeer> peer = networkPeers.getByUuid(peerId);
      if (peer.isEmpty()) {
        return Either.left(PeerTokenError.UNKNOWN_PEER);
      }
      // Binds the certificate to the claimed subject: the certificate's organization must be the
      // subject UUID string, and a null organization also fails here.
      final String orgFromCert = extractOrganization(peerCert);
      if (!peerId.getId().toString().equals(orgFromCert)) {
        return Either.left(PeerTokenError.CERTIFICATE_PEER_MISMATCH);
      }
      final List<String> aud = claims.getAudience();
      if (aud == null || aud.isEmpty()) {
        return Either.left(PeerTokenError.MISSING_AUDIENCE);
      }
      final PeerId audPeerId;
      try {
        // Only the first audience entry is parsed and compared; any further entries are ignored.
        audPeerId = PeerId.from(UUID.fromString(aud.getFirst()));
      } catch (final IllegalArgumentException e) {
        return Either.left(PeerTokenError.INVALID_AUDIENCE);
      }
      final var activeKey = peerIdentityKeys.getActive();
      if (activeKey.isEmpty()) {
        return Either.left(PeerTokenError.NO_ACTIVE_IDENTITY_KEY);
      }
      if (!audPeerId.equals(activeKey.get().getPeerId())) {
        return Either.left(PeerTokenError.AUDIENCE_MISMATCH);
      }

      return Either.right(new PeerToken(peerId, peer.get().url()));
    } catch (final Exception e) {
      log.warn("Peer JWT token validation failed.", e);
      return Either.left(PeerTokenError.INVALID_TOKEN);
    }
  }

  /**
   * Parses the subject DN into its RDNs and returns the value of the first attribute named O, ignoring
   * case. For "CN=node,OU=x,O=abc" it returns "abc", because OU is another attribute. It
   * returns null when there is no such attribute or on any exception.
   */
  private static String extractOrganization(final X509Certificate cert) {
    try {
      final String subject = cert.getSubjectX500Principal().getName();
      final List<Rdn> rdns = new LdapName(subject).getRdns();
      for (int i = rdns.size() - 1; i >= 0; i--) {
        final Rdn rdn = rdns.get(i);
        if ("O".equalsIgnoreCase(rdn.getType())) {
          return rdn.getValue().toString();
        }
      }
    } catch (final Exception e) {
      // ignore
    }
    return null;
  }

  /**
   * Decodes the Base64 DER bytes and parses one X.509 certificate. Any failure returns null, which
   * from reports as INVALID_CERTIFICATE.
   */
  private static X509Certificate parseCertificate(final Base64 base64) {
    try {
      final CertificateFactory factory = CertificateFactory.getInstance("X.509");
      return (X509Certificate)
          factory.generateCertificate(new ByteArrayInputStream(base64.decode()));
    } catch (final Exception e) {
      return null;
    }
  }

  public enum PeerTokenError {
    AUDIENCE_MISMATCH,
    NO_TOKEN,
    NO_ROOT_CERTIFICATE,
    NO_ACTIVE_IDENTITY_KEY,
    INVALID_ALGORITHM,
    MISSING_CERTIFICATE,
    MISSING_AUDIENCE,
    INVALID_AUDIENCE,
    INVALID_CERTIFICATE,
    CERTIFICATE_NOT_SIGNED_BY_ROOT,
    CERTIFICATE_PEER_MISMATCH,
    CERTIFICATE_EXPIRED,
    INVALID_SIGNATURE,
    TOKEN_NOT_YET_VALID,
    MISSING_EXPIRATION,
    EXPIRED_TOKEN,
    MISSING_SUBJECT,
    INVALID_SUBJECT,
    UNKNOWN_PEER,
    INVALID_TOKEN
  }
}
