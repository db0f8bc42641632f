/*
 * Enumerates argument names, each holding a dotted string key that the Lombok-generated
 * getNameCode returns.
 */
package com.dravanix.trust_networks.domain.user.model.error;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum UserArgumentNameCode implements ArgumentNameCode {
  TOKEN("token"),
  PARTNER_URL("partner.url"),
  FORWARD_EMAIL_DOMAIN("forward.email.domain");
  /**
   * Lombok's RequiredArgsConstructor fills this final field from each constant's string argument.
   */
  final String nameCode;
}
