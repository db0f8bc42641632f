/*
 * Wraps a mail subject after rejecting blank input. from is the only entry point, and it reports
 * failure as a SUBJECT-tagged validation error instead of throwing.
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
 * Value object for a mail subject; must not be blank.
 */
@Value
@FieldDefaults(level = AccessLevel.PRIVATE)
public class Subject {

  @NonNull String value;

  private Subject(@NonNull final String value) {
    this.value = value;
  }

  public static Either<ArgumentRelatedValidationErrors, Subject> from(final String value) {
    if(StringUtils.isBlank(value)) {
      return Result.fail(ArgumentRelatedValidationErrors.from(MailLogArgumentNameCode.SUBJECT,
          ValidationErrorCode.BLANK));
    } else {
      // The value is stored untrimmed and without a length limit, so "  Re: x " keeps its
      // surrounding spaces.
      return Result.success(new Subject(value));
    }
  }

}
