/*
 * Loads a user by address and returns only that user's public key information. Any user lookup
 * failure becomes a receive-domain error, so callers handle a single error type.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;
import com.dravanix.trust_networks.domain.user.application.UserInformationService;
import com.dravanix.trust_networks.domain.user.model.PublicKeyInformation;
import com.dravanix.trust_networks.domain.user.model.User;
import com.dravanix.trust_networks.domain.user.model.error.UserError;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class LoadPublicKeyOfUser {

  private final UserInformationService userInformationService;

  /**
   * Left carries the mapped error, and Right carries the public key information taken from the
   * loaded user.
   */
  public Either<ReceiveError, PublicKeyInformation> byAddress(String address) {
    return userInformationService.loadUserByAddress(address)
        .mapLeft(this::mapUserErrorToReceiveError)
        .map(User::getPublicKeyInformation);
  }

  /**
   * Every UserError becomes USER_NOT_FOUND, whatever its kind, and the original error is dropped.
   */
  private ReceiveError mapUserErrorToReceiveError(UserError userError) {
    return ReceiveDomainError.from(ReceiveErrorCode.USER_NOT_FOUND);
  }

}
