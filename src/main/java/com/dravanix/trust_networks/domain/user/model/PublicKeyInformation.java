/*
 * Holds a user's public key and its hash, either of which may be absent; callers read them through
 * Optional getters.
 */
package com.dravanix.trust_networks.domain.user.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PublicKeyInformation {

  /**
   * Both fields may be null because from does not check them; the explicit getters below replace
   * Lombok's and wrap each value in Optional.
   */
  String publicKey;
  String publicKeyHash;

  public static PublicKeyInformation from(String publicKey, String publicKeyHash) {
    return new PublicKeyInformation(publicKey, publicKeyHash);
  }

  public Optional<String> getPublicKey() {
    return Optional.ofNullable(publicKey);
  }

  public Optional<String> getPublicKeyHash() {
    return Optional.ofNullable(publicKeyHash);
  }
}
