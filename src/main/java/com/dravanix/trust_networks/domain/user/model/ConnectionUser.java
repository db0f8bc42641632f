/*
 * Immutable value marking a user id as a connection user; built only through from, which rejects
 * null.
 */
package com.dravanix.trust_networks.domain.user.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConnectionUser {

  @NonNull UserId id;

  public static ConnectionUser from(UserId id) {
    return new ConnectionUser(id);
  }
}
