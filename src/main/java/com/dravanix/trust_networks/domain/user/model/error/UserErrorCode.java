/*
 * Lists user-domain failure reasons, each mapped to a dotted error-code string that the
 * Lombok-generated getErrorCode returns.
 */
package com.dravanix.trust_networks.domain.user.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum UserErrorCode implements ErrorCode {
  USER_IS_NOT_AUTHENTICATED("user.is.not.authenticated"),
  USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_TRUST_NETWORK(
      "user.is.not.authorized.to.interact.with.trust.network"),
  USER_CAN_NOT_BE_DELETED("user.can.not.be.deleted"),
  USER_NOT_FOUND("user.not.found");

  /**
   * Lombok's RequiredArgsConstructor fills this final field from each constant's string.
   */
  final String errorCode;
}
