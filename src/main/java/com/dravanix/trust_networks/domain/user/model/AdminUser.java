/*
 * Immutable value marking a user id as an admin; the static from is the only way in, and Lombok
 * rejects a null id.
 */
package com.dravanix.trust_networks.domain.user.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AdminUser {

  @NonNull UserId id;

  public static AdminUser from(UserId id) {
    return new AdminUser(id);
  }
}
