package com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto;

/**
 * Public key information for a recipient.
 *
 * @param publicKey     The public key.
 * @param publicKeyHash The public key hash (e.g. {@code "{SHA-512}abc123…"}).
 */
public record PublicKeyInformationDTO(String publicKey, String publicKeyHash) {
}
