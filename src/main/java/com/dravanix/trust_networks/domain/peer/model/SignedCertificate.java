/*
 * Wraps an X.509 certificate with its serial, authority key id and validity window. It is built
 * either from a parsed certificate or from PEM text, which is first parsed and then passed to the
 * same factory. Construction fails when the certificate has no authority key id. shouldRenew
 * compares elapsed time against a fixed share of the validity period.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.vavr.control.Either;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;

/**
 * A certificate together with its serial number, authority key id and validity period.
 *
 * <p>Use {@link #from(X509Certificate)} or {@link #from(String)} to create instances.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SignedCertificate {

    static final double RENEWAL_THRESHOLD = 0.75;

    @NonNull
    X509Certificate certificate;

    @NonNull
    BigInteger serialNumber;

    @NonNull
    AuthorityKeyId authorityKeyId;

    @NonNull
    UniformPreciseTime validFrom;

    @NonNull
    UniformPreciseTime validTo;

    /**
     * The serial and the validity dates are copied out of the certificate, and the only failure is
     * a missing authority key id.
     */
    public static Either<SignedCertificateError, SignedCertificate> from(X509Certificate certificate) {
        var akid = AuthorityKeyId.fromCertificate(certificate);
        if (akid.isEmpty()) {
            return Result.fail(SignedCertificateError.MISSING_AUTHORITY_KEY_ID);
        }

        return Result.success(new SignedCertificate(
                certificate,
                certificate.getSerialNumber(),
                akid.get(),
                UniformPreciseTime.from(certificate.getNotBefore().toInstant()),
                UniformPreciseTime.from(certificate.getNotAfter().toInstant())
        ));
    }

    public static Either<SignedCertificateError, SignedCertificate> from(String pem) {
        return parsePem(pem).flatMap(SignedCertificate::from);
    }

    /**
     * Renewal is due once elapsed time reaches 75% of the whole validity period: a certificate
     * valid for 100 days returns true from day 75 onward, and also after expiry. The threshold
     * product is truncated to whole milliseconds.
     */
    public boolean shouldRenew() {
        var now = Instant.now();
        var validFromTime = validFrom.getTime();
        var validToTime = validTo.getTime();
        var certificateDuration = Duration.between(validFromTime, validToTime);
        var elapsed = Duration.between(validFromTime, now);

        return elapsed.toMillis() >= (long) (certificateDuration.toMillis() * RENEWAL_THRESHOLD);
    }

    /**
     * Only the first PEM object is read; a key or other object that is not a certificate, and any
     * parsing or conversion exception, all yield INVALID_FORMAT.
     */
    private static Either<SignedCertificateError, X509Certificate> parsePem(String pem) {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object object = parser.readObject();
            if (object instanceof X509CertificateHolder certHolder) {
                return Result.success(new JcaX509CertificateConverter().getCertificate(certHolder));
            }

            return Result.fail(SignedCertificateError.INVALID_FORMAT);
        } catch (Exception e) {
            return Result.fail(SignedCertificateError.INVALID_FORMAT);
        }
    }
}
