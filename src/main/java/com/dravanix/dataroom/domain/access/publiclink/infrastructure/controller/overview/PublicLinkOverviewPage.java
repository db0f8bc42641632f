/*
 * Holds a validated page and size for the overview. The compact constructor rejects a negative
 * page, a size below 1 and a size above MAX_SIZE, each with its own validation code, so every
 * existing instance is in range. toPageable turns it into a Spring PageRequest sorted descending
 * on the creation property.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.overview;

import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * The pagination parameters of the overview, validated at the REST boundary.
 */
public record PublicLinkOverviewPage(int page, int size) {

  public static final int MAX_SIZE = 100;

  private static final String CREATED_AT_PROPERTY = "createdAtEpochMilli";

  public PublicLinkOverviewPage {
    if (page < 0) {
      throw invalid(DefaultArgumentNameCode.PAGE, ValidationErrorCode.IS_NEGATIVE);
    }
    // The checks run in order and only the first failure is thrown: size=0 reports IS_NOT_POSITIVE
    // and size=101 reports EXCEEDS_MAXIMUM.
    if (size < 1) {
      throw invalid(DefaultArgumentNameCode.SIZE, ValidationErrorCode.IS_NOT_POSITIVE);
    }
    if (size > MAX_SIZE) {
      throw invalid(DefaultArgumentNameCode.SIZE, ValidationErrorCode.EXCEEDS_MAXIMUM);
    }
  }

  /** Newest first. */
  public Pageable toPageable() {
    return PageRequest.of(
        page, size, Sort.by(Sort.Direction.DESC, CREATED_AT_PROPERTY));
  }

  /**
   * Returns the exception rather than throwing it, so callers write throw invalid(...). The
   * validation code's own error code is reused as the top-level code.
   */
  private static ValidationErrorsException invalid(
      DefaultArgumentNameCode argument, ValidationErrorCode code) {
    return ValidationErrorsException.from(
        code.getErrorCode(),
        ArgumentRelatedValidationErrors.from(argument, code));
  }
}
