/*
 * Immutable user made of an id and key information; both are required, though the key information
 * itself may hold empty values.
 */
package com.dravanix.trust_networks.domain.user.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class User {

  @NonNull UserId id;
  @NonNull PublicKeyInformation publicKeyInformation;

  public static User from(UserId id, PublicKeyInformation publicKeyInformation) {
    return new User(id, publicKeyInformation);
  }
}
