/*
 * Access descriptor that identifies the user by email rather than by user UUID.
 */
package com.dravanix.secumails.domain.delivery.model;

import java.util.UUID;

public record AccessDescriptorWithEmailDTO(
        UUID accessibleUuid,
        String email,
        String accessKey,
        String publicKeyHash
) {
}
