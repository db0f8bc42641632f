/*
 * Rejects page sizes outside 1 to 200 at construction.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

/**
 * Validated requested page size: a value between {@link #MIN} and {@link #MAX} (inclusive). The
 * bounds are enforced by the constructor, so an out-of-bounds size cannot exist as a value.
 */
public record PageSize(int value) {

  public static final int MIN = 1;

  public static final int MAX = 200;

  public PageSize {
    // Both bounds are inclusive: 1 and 200 pass, while 0 and 201 throw IllegalArgumentException.
    if (value < MIN || value > MAX) {
      throw new IllegalArgumentException("size must be between " + MIN + " and " + MAX);
    }
  }
}
