/*
 * Read-only settings a peer needs to identify itself and to reach the registry: its own base URL,
 * hostname and customer identifier, the registry URL, the bootstrap key used to authenticate
 * there, and the root certificates that the registry's TLS chain must validate against.
 */
package com.dravanix.trust_networks.peer.model;

import java.security.cert.X509Certificate;
import java.util.List;

public interface PeerConfiguration {

    /**
     * Public base URL of this FT-Service (e.g. {@code https://api.partner-a.example}).
     */
    String getBaseUrl();

    /**
     * Hostname of this FT-Service.
     */
    String getHostname();

    /**
     * Customer identifier of this FT-Service.
     */
    String getCustomerId();

    /**
     * Base URL of the trust-network registry
     * (e.g. {@code https://registry.example}).
     */
    String getRegistryUrl();

    /**
     * Bootstrap API key used to authenticate with the registry.
     */
    String getBootstrapApiKey();

    /**
     * Trusted root CA certificates used to verify the registry's TLS
     * certificates.
     *
     * @return the certificates the registry's TLS chain must validate against
     */
    List<X509Certificate> getRegistryRootCertificates();
}
