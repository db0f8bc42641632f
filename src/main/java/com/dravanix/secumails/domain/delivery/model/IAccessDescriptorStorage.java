/*
 * Storage port for creating access descriptors, keyed by user UUID or by email, and for checking
 * pending ones.
 */
package com.dravanix.secumails.domain.delivery.model;

import java.util.Optional;
import java.util.UUID;

public interface IAccessDescriptorStorage {

    Optional<AccessDescriptorDTO> createAccessDescriptor(UUID id, UUID userId, String accessKey, String publicKeyHash);

    /**
     * Email overload for recipients without a user UUID; both overloads return Optional, so
     * callers must handle empty.
     */
    Optional<AccessDescriptorWithEmailDTO> createAccessDescriptor(UUID id, String email, String accessKey, String publicKeyHash);

    boolean hasPendingAccessDescriptor(UUID accessibleUuid, String userEmail);
}
