package com.dravanix.secumails.domain.iee_mail_log.application;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodDailyCount;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntry;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatusCounts;
import com.dravanix.secumails.domain.iee_mail_log.model.SearchTerm;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

/**
 * Read/query side for mail-log entries, consumed by {@link MailLogService}.
 */
public interface MailLogReader {

  /**
   * One page of mail-log entries matching every given filter — the interactive paged-list path.
   *
   * @param page page index
   * @param size page size
   * @param sort the requested sort
   * @param status the status filter
   * @param encryptionMethod the encryption-method filter
   * @param searchTerm the user's free-text query
   * @param since the lower bound on the entry's {@code createdAt}, or {@code null} for no date range
   */
  Page<MailLogEntry> listPaged(
      int page,
      int size,
      Sort sort,
      MailLogStatus status,
      EncryptionMethod encryptionMethod,
      SearchTerm searchTerm,
      Instant since);

  /**
   * All mail-log entries matching every given filter — the bulk path for the CSV export, which needs
   * the complete result set rather than a page slice.
   *
   * @param searchTerm the user's free-text query
   * @param since the lower bound on the entry's {@code createdAt}
   * @param maxRows the cap on rows loaded
   */
  List<MailLogEntry> listAll(
      Sort sort,
      MailLogStatus status,
      EncryptionMethod encryptionMethod,
      SearchTerm searchTerm,
      Instant since,
      int maxRows);

  /**
   * Per-day count of {@link MailLogStatus#DELIVERED DELIVERED} entries, broken down by encryption
   * method, from {@code since} on — the raw feed for the trend chart.
   */
  List<EncryptionMethodDailyCount> countDeliveredByDayAndMethodSince(Instant since);

  /**
   * Entry count per status over the {@code createdAt} range from {@code from} to {@code to}. Feeds
   * the KPI summary.
   */
  MailLogStatusCounts countByStatusBetween(Instant from, Instant to);

  /**
   * The smallest {@code createdAt} across all mail-log entries, or empty when there are none.
   */
  Optional<Instant> findEarliestEntryCreatedAt();
}
