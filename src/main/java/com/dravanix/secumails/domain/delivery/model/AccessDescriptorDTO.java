/*
 * Immutable record tying an accessible UUID to a user UUID, access key and public-key hash.
 */
package com.dravanix.secumails.domain.delivery.model;

import java.util.UUID;

public record AccessDescriptorDTO(
        UUID accessibleUuid,
        UUID userUuid,
        String accessKey,
        String publicKeyHash
) {
}
