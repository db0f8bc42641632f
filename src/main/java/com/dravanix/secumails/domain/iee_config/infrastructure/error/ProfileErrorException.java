/*
 * Wraps a ProfileError in an unchecked exception whose message names the error code and whose
 * errorReason keeps that code, so callers can tell failures apart after catching.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.error;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;

import lombok.Getter;

/**
 * Runtime exception for a {@link ProfileError}. Carries the error's {@link ErrorCode} so that
 * callers can tell which error occurred.
 */
@Getter
public class ProfileErrorException extends RuntimeException {

  private final transient ErrorCode errorReason;

  public ProfileErrorException(ProfileError error) {
    super("Profile error: " + error.getReason().getErrorCode());
    this.errorReason = error.getReason();
  }
}
