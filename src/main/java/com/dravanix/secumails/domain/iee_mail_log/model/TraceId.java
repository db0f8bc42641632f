/*
 * Turns a raw trace id string into a TraceId through three ordered checks: blank, then length,
 * then character set. It returns the first failure as a TRACE_ID-tagged validation error, or the
 * wrapped value on success.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

/**
 * Value object for the mail-log trace id.
 *
 * <p>Invariants are enforced on construction: non-blank, bounded by {@link #MAX_LENGTH}, and
 * restricted to a conservative safe character set ({@link #ALLOWED}). The bounded alphabet blocks
 * control characters and shell/SQL metacharacters structurally.
 */
@Value
@FieldDefaults(level = AccessLevel.PRIVATE)
public class TraceId {

  /** Maximum length for a trace id. */
  static final int MAX_LENGTH = 255;

  /**
   * Safe character set: letters, digits, dot, underscore, colon and hyphen. Control characters,
   * whitespace and shell/SQL metacharacters are excluded by allow-list.
   */
  static final Pattern ALLOWED = Pattern.compile("^[A-Za-z0-9._:-]+$");

  /**
   * Always holds a value that passed all three checks, because the constructor is private.
   */
  @NonNull String value;

  private TraceId(@NonNull final String value) {
    this.value = value;
  }

  public static Either<ArgumentRelatedValidationErrors, TraceId> from(final String value) {
    // The null test runs before isBlank to avoid a NullPointerException. A whitespace-only string
    // reports BLANK here rather than an invalid character.
    if (value == null || value.isBlank()) {
      return Result.fail(ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.TRACE_ID, ValidationErrorCode.BLANK));
    } else if (value.length() > MAX_LENGTH) {
      return Result.fail(ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.TRACE_ID, ValidationErrorCode.LONGER_THAN_ALLOWED));
    } else if (!ALLOWED.matcher(value).matches()) {
      // Only strings of 1 to 255 characters reach this check, so the regex never scans oversized
      // input. "req-42:a.b_c" passes, while "req 42" fails on the space.
      return Result.fail(ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.TRACE_ID, ValidationErrorCode.CONTAINS_INVALID_CHARACTER));
    } else {
      return Result.success(new TraceId(value));
    }
  }
}
