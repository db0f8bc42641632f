/*
 * Immutable wrapper around a java.security.PublicKey, built only through from because Lombok makes
 * the constructor private; no null check is applied.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.security.PublicKey;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RegistryPublicKey {
    PublicKey publicKey;

    public static RegistryPublicKey from(PublicKey publicKey) {
        return new RegistryPublicKey(publicKey);
    }
}
