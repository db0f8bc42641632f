/*
 * Builds and parses PKCS#10 certificate signing requests in PEM form whose subject carries the
 * domain as CN, the customer id as O and a random UUID as SERIALNUMBER. generate signs a new
 * request with the given key pair and encodes it through toPem. from decodes PEM through parsePem
 * and reads the three fields back with extractRdn and parseUuid. Every step returns an Either with
 * a CsrValidationError on the left, and the steps are chained so the first failure skips the rest.
 */
package com.dravanix.trust_networks.domain.peer.model;

import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_CUSTOMER_ID_MISSING;
import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_DOMAIN_MISSING;
import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_GENERATION_FAILED;
import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_ID_INVALID;
import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_ID_MISSING;
import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.INVALID_FORMAT;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CertificateSignRequest {
    /**
     * For a request built by from, this is the exact input text, not a re-encoding.
     */
    @NonNull String pem;
    @NonNull String domain;
    @NonNull String customerId;
    @NonNull UUID csrId;

    public static Either<CsrValidationError, CertificateSignRequest> generate(
            String domain, String customerId, KeyPair keyPair) {
        // A fresh UUID on each call, so two requests for the same domain and customer still differ
        // in subject and csrId.
        var csrId = UUID.randomUUID();
        var subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, domain)
                .addRDN(BCStyle.O, customerId)
                .addRDN(BCStyle.SERIALNUMBER, csrId.toString())
                .build();
        try {
            // Only OperatorCreationException from building the signer maps to
            // CSR_GENERATION_FAILED; the private key must suit the algorithm named in
            // Crypto.SIGNATURE_ALGORITHM.
            var signer = new JcaContentSignerBuilder(Crypto.SIGNATURE_ALGORITHM).build(keyPair.getPrivate());
            var request = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic()).build(signer);
            return toPem(request).map(pem -> new CertificateSignRequest(pem, domain, customerId, csrId));
        } catch (OperatorCreationException e) {
            return Result.fail(CSR_GENERATION_FAILED);
        }
    }

    public static Either<CsrValidationError, CertificateSignRequest> from(String pem) {
        return parsePem(pem).flatMap(request -> {
            var subject = request.getSubject();
            // Fields are checked in the order CN, O, SERIALNUMBER, so a subject missing both CN
            // and O fails with CSR_DOMAIN_MISSING.
            return extractRdn(subject, BCStyle.CN, CSR_DOMAIN_MISSING)
                    .flatMap(domain -> extractRdn(subject, BCStyle.O, CSR_CUSTOMER_ID_MISSING)
                            .flatMap(customerId -> extractRdn(subject, BCStyle.SERIALNUMBER, CSR_ID_MISSING)
                                    .flatMap(serial -> parseUuid(serial)
                                            .map(csrId -> new CertificateSignRequest(pem, domain, customerId, csrId)))));
        });
    }

    private static Either<CsrValidationError, String> toPem(PKCS10CertificationRequest request) {
        try {
            var writer = new StringWriter();
            try (var pemWriter = new JcaPEMWriter(writer)) {
                pemWriter.writeObject(request);
            }
            // The writer is read only after try-with-resources has closed the PEM writer, which
            // flushes its buffer; reading inside the block could return incomplete text.
            return Result.success(writer.toString());
        } catch (IOException e) {
            return Result.fail(CSR_GENERATION_FAILED);
        }
    }

    private static Either<CsrValidationError, PKCS10CertificationRequest> parsePem(String pem) {
        try {
            try (var parser = new PEMParser(new StringReader(pem))) {
                // readObject returns null for empty input with no PEM object, and some other type
                // for, e.g., a certificate PEM; both fail this test and give INVALID_FORMAT. Only
                // the first PEM object is examined.
                if (parser.readObject() instanceof PKCS10CertificationRequest csr) {
                    return Result.success(csr);
                }
                return Result.fail(INVALID_FORMAT);
            }
        } catch (IOException e) {
            return Result.fail(INVALID_FORMAT);
        }
    }

    private static Either<CsrValidationError, String> extractRdn(
            X500Name subject, ASN1ObjectIdentifier oid, CsrValidationError error) {
        var rdns = subject.getRDNs(oid);
        if (rdns.length == 0) return Result.fail(error);
        // When the OID appears in several RDNs, only the first RDN's first value is used, rendered
        // as a string by IETFUtils.
        return Result.success(IETFUtils.valueToString(rdns[0].getFirst().getValue()));
    }

    private static Either<CsrValidationError, UUID> parseUuid(String raw) {
        try {
            // E.g. "not-a-uuid" yields CSR_ID_INVALID, which is kept apart from CSR_ID_MISSING for
            // a subject with no SERIALNUMBER at all.
            return Result.success(UUID.fromString(raw));
        } catch (IllegalArgumentException e) {
            return Result.fail(CSR_ID_INVALID);
        }
    }
}
