/*
 * Validates a raw search string into a SearchTerm, returning either the wrapped value or a single
 * validation error tagged with SEARCH_TERM. The private constructor means from is the only way to
 * obtain one.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;

/**
 * Value object for the mail-log search term.
 *
 * <p>Invariants are enforced on construction: non-blank and bounded by {@link #MAX_LENGTH}.
 * Returns an {@link Either} so callers can branch on valid vs. invalid input. No character-class
 * pattern is applied here.
 */
@Value
@FieldDefaults(level = AccessLevel.PRIVATE)
public class SearchTerm {

  /** Maximum length for the search term. */
  static final int MAX_LENGTH = 200;

  @NonNull String value;

  private SearchTerm(@NonNull final String value) {
    this.value = value;
  }

  public static Either<ArgumentRelatedValidationErrors, SearchTerm> from(final String value) {
    // isBlank covers null, empty and whitespace-only input, so checking it first means
    // value.length() below never sees null.
    if (StringUtils.isBlank(value)) {
      return Result.fail(ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.SEARCH_TERM, ValidationErrorCode.BLANK));
    } else if (value.length() > MAX_LENGTH) {
      // Exactly 200 characters is still accepted; 201 fails. Only the first failing check is
      // reported.
      return Result.fail(ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.SEARCH_TERM, ValidationErrorCode.LONGER_THAN_ALLOWED));
    } else {
      return Result.success(new SearchTerm(value));
    }
  }

}
