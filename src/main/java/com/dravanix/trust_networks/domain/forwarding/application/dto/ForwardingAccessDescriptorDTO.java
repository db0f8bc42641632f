/*
 * Immutable carrier pairing a user email with an access key and public key hash.
 */
package com.dravanix.trust_networks.domain.forwarding.application.dto;

public record ForwardingAccessDescriptorDTO(String userEmail,
                                            String accessKey,
                                            String publicKeyHash) {
}
