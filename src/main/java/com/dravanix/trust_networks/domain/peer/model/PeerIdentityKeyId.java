/*
 * Wraps a non-null UUID as a key id; create mints a random one, from wraps one.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value(staticConstructor = "from")
public class PeerIdentityKeyId {
    @NonNull UUID id;

    public static PeerIdentityKeyId create() {
        return from(UUID.randomUUID());
    }
}
