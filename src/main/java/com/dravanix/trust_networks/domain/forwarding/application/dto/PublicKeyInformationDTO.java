/*
 * Groups a user's id and email with their public key and that key's hash.
 */
package com.dravanix.trust_networks.domain.forwarding.application.dto;

import java.util.UUID;

public record PublicKeyInformationDTO(UUID userId,
                                      String userEmail,
                                      String publicKey,
                                      String publicKeyHash) {
}
