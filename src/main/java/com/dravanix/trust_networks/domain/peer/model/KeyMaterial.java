/*
 * Pairs a private key with its X.509 certificate as one immutable value, created only through of;
 * neither field is null-checked.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class KeyMaterial {

    PrivateKey privateKey;
    X509Certificate certificate;

    public static KeyMaterial of(PrivateKey privateKey, X509Certificate certificate) {
        return new KeyMaterial(privateKey, certificate);
    }

}
