package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.receive.model.AccessKey;
import com.dravanix.trust_networks.domain.receive.model.PublicKeyHash;
import com.dravanix.trust_networks.domain.user.model.UserEmail;

/**
 * Access descriptor for registering recipient access to a delivery.
 */
public record AccessDescriptor(
        AccessibleUuid accessibleUuid,
        UserEmail email,
        AccessKey accessKey,
        PublicKeyHash publicKeyHash
) {
}
