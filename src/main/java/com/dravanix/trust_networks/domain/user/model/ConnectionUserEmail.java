/*
 * Builds a synthetic, immutable email address for a connection user from a partner URL's host plus
 * a random suffix, so each call yields a new address.
 */
package com.dravanix.trust_networks.domain.user.model;

import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;

import java.security.SecureRandom;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.RandomStringUtils;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConnectionUserEmail {

  @NonNull String eMail;

  public static ConnectionUserEmail from(@NonNull PartnerUrl partnerUrl) {
    // random alphanumeric suffix keeps addresses for the same partner host distinct
    String random = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
    return new ConnectionUserEmail("trustnetwork+" + partnerUrl.getUrl().getHost() + "+" + random + "@company.example");
  }
}
