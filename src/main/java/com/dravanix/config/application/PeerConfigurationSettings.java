/*
 * This server's peer settings, read from dravanix.trustnetworks.peer.*; each is empty unless set.
 * registryRootCertificates names a PEM file with the registry's root certificates.
 */
package com.dravanix.config.application;

import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Lombok generates a getter for each field.
 */
@Getter
@Component
public class PeerConfigurationSettings implements PeerConfiguration {

    private final String baseUrl;
    private final String hostname;
    private final String customerId;
    private final String registryUrl;
    private final String bootstrapApiKey;
    private final List<X509Certificate> registryRootCertificates;

    /**
     * Each setting defaults to an empty string when unset; the constructor runs once when the bean
     * is created, so the PEM file is read at startup and an unreadable one makes bean creation
     * fail.
     */
    public PeerConfigurationSettings(@Value("${dravanix.trustnetworks.peer.baseUrl:}") String baseUrl,
                                     @Value("${dravanix.trustnetworks.peer.hostname:}") String hostname,
                                     @Value("${dravanix.trustnetworks.peer.customerId:}") String customerId,
                                     @Value("${dravanix.trustnetworks.peer.registryUrl:}") String registryUrl,
                                     @Value("${dravanix.trustnetworks.peer.bootstrapApiKey:}") String bootstrapApiKey,
                                     @Value("${dravanix.trustnetworks.peer.registryRootCertificates:}") String rootsPemFile) {
        this.baseUrl = baseUrl;
        this.hostname = hostname;
        this.customerId = customerId;
        this.registryUrl = registryUrl;
        this.bootstrapApiKey = bootstrapApiKey;
        // A blank path, empty or only whitespace, gives an empty list without touching the file
        // system.
        this.registryRootCertificates = rootsPemFile.isBlank() ? List.of() : readCertificates(Path.of(rootsPemFile));
    }

    private static List<X509Certificate> readCertificates(Path pemFile) {
        try (InputStream in = Files.newInputStream(pemFile)) {
            // generateCertificates reads every certificate in the stream, so a file with three PEM
            // blocks gives three entries in file order; the X.509 factory yields X509Certificate
            // objects, and toList returns an unmodifiable list.
            return CertificateFactory.getInstance("X.509").generateCertificates(in).stream()
                    .map(X509Certificate.class::cast).toList();
        } catch (IOException | GeneralSecurityException e) {
            // I/O and parsing failures are wrapped with the file path as an unchecked exception.
            throw new IllegalStateException("Cannot read registry root certificates " + pemFile, e);
        }
    }
}
