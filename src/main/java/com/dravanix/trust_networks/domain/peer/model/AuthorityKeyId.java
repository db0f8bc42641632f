/*
 * Wraps a certificate key identifier as a hex string. It is built either from a given string or by
 * reading the Authority Key Identifier or Subject Key Identifier extension of an X.509
 * certificate. Both certificate readers parse through Bouncy Castle and turn every failure,
 * missing extension or absent key identifier into an empty Optional, so callers only ever see a
 * present id or empty.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.security.cert.X509Certificate;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.log4j.Log4j2;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class AuthorityKeyId {

    /**
     * Lombok adds a null check to the private constructor, so of(null) throws NullPointerException
     * instead of creating an id.
     */
    @NonNull
    String keyId;

    public static AuthorityKeyId of(String keyId) {
        return new AuthorityKeyId(keyId);
    }

    /**
     * Only the keyIdentifier octets are used; the extension's issuer and serial fields are
     * ignored. Hex output is lower case, e.g. bytes 0x0A 0xFF give "0aff".
     */
    public static Optional<AuthorityKeyId> fromCertificate(X509Certificate certificate) {
        try {
            var holder = new JcaX509CertificateHolder(certificate);
            var extension = holder.getExtension(Extension.authorityKeyIdentifier);
            if (extension == null) return Optional.empty();

            var aki = AuthorityKeyIdentifier.getInstance(extension.getParsedValue());
            var keyIdentifier = aki.getKeyIdentifierOctets();
            if (keyIdentifier == null) return Optional.empty();

            return Optional.of(new AuthorityKeyId(Hex.toHexString(keyIdentifier)));
        } catch (Exception e) {
            // Any exception, such as a bad encoding or a malformed extension, is logged at warn
            // with its message only and reported as empty.
            log.warn("Failed to extract AKI from certificate: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private static final String SHA1_OID = "1.3.14.3.2.26";

    /**
     * Extract the Subject Key Identifier from a certificate, as hex of the
     * keyIdentifier octets of the SKI extension.
     */
    public static Optional<AuthorityKeyId> subjectKeyIdFrom(X509Certificate certificate) {
        try {
            var holder = new JcaX509CertificateHolder(certificate);
            var extension = holder.getExtension(Extension.subjectKeyIdentifier);
            if (extension == null) return Optional.empty();

            // Read keyIdentifier directly from the extension.
            var ski = SubjectKeyIdentifier.getInstance(extension.getParsedValue());
            var keyId = ski.getKeyIdentifier();
            if (keyId == null) return Optional.empty();
            // Same type and hex encoding as fromCertificate, so an issuer's subjectKeyIdFrom
            // result equals a child's fromCertificate result when the identifier bytes match.
            return Optional.of(new AuthorityKeyId(Hex.toHexString(keyId)));
        } catch (Exception e) {
            log.warn("Failed to extract SKI from certificate: {}", e.getMessage());
            return Optional.empty();
        }
    }
}
