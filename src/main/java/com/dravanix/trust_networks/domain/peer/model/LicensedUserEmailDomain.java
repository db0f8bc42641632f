/*
 * Immutable value that pairs an email domain string with an integer count. Lombok @Value generates
 * the getters, equals and hashCode, and the non-null domain is checked when the object is built.
 */
package com.dravanix.trust_networks.domain.peer.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class LicensedUserEmailDomain {

  @NonNull String domain;
  int count;

  private LicensedUserEmailDomain(@NonNull final String domain, final int count) {
    this.domain = domain;
    this.count = count;
  }

  public static LicensedUserEmailDomain of(final String domain, final int count) {
    return new LicensedUserEmailDomain(domain, count);
  }
}
