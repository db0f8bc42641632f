/*
 * Immutable carrier of a pending access with its owner's email, key hash and releasing user.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model;

import java.util.UUID;

public record RemotePendingAccessDescriptor(
    String owningUserEmail,
    UUID accessibleUuid,
    UUID originalAccessibleUuid,
    String publicKeyHash,
    UUID releasingUserUuid
) { }
