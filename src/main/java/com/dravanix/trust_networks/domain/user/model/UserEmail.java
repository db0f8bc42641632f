/*
 * Validates and normalises a raw email string into an immutable value, returning either the value
 * or an INVALID_EMAIL error.
 */
package com.dravanix.trust_networks.domain.user.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;
import com.dravanix.util.LogMaskingUtil;
import com.dravanix.util.ValidationUtil;

import io.vavr.control.Either;

import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.log4j.Log4j2;

@Value
@Log4j2
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserEmail {

  private static final int MIN_LENGTH = 3;
  private static final int MAX_LENGTH = 254;

  @NonNull String value;

  public static Either<ReceiveDomainError, UserEmail> from(String email) {
    // Whitespace-only input counts as empty; every failure path returns the same INVALID_EMAIL
    // code, so callers cannot tell the causes apart.
    if (email == null || email.trim().isEmpty()) {
      log.debug("[AD EMAIL] Null or empty email");
      return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_EMAIL));
    }

    String trimmed = email.trim().toLowerCase(Locale.ROOT);
    // Both limits are inclusive: lengths 3 through 254 are accepted.
    if (trimmed.length() < MIN_LENGTH || trimmed.length() > MAX_LENGTH) {
      // Log lines pass the address through anonymizeEmail rather than writing it as is.
      log.debug("[AD EMAIL] Invalid email length: {}", LogMaskingUtil.anonymizeEmail(trimmed));
      return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_EMAIL));
    }

    if (!ValidationUtil.isEmailValid(trimmed)) {
      log.debug("[AD EMAIL] Email is not valid: {}", LogMaskingUtil.anonymizeEmail(trimmed));
      return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_EMAIL));
    }

    return Result.success(new UserEmail(trimmed));
  }
}
