/*
 * Derives totals and rates from two status counts. The window length is not stored, so
 * averagePerDay takes it as an argument.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

/**
 * Aggregate of the delivered/failed counts over a date window. Owns the pure metric arithmetic
 * (`processed`, `deliveryRatePercent`, `averagePerDay`).
 */
public record MailLogStatusCounts(long delivered, long failed) {

  /** Mails that finished processing in the window: delivered plus failed. */
  public long processed() {
    return delivered + failed;
  }

  /**
   * The delivered share of processed mails, as a percentage. Returns {@code 0.0} when nothing was
   * processed, which guards the division by zero.
   */
  public double deliveryRatePercent() {
    return processed() == 0 ? 0.0 : 100.0 * delivered / processed();
  }

  /** The average number of processed mails per day across the requested window length. */
  public double averagePerDay(final int days) {
    // Floating-point division: 30 processed over 7 days gives about 4.29. A days value of 0 gives
    // Infinity, or NaN when nothing was processed, instead of throwing.
    return (double) processed() / days;
  }
}
