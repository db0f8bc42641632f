/*
 * Validates and records mail-log deliveries, and serves the paged list, the CSV export and the
 * dashboard aggregate over them. Reads go through MailLogReader and the single write goes through
 * MailLogWriter. Every date window comes from the injected Clock via windowStart, which anchors
 * windows to UTC midnight and rejects ranges outside 1..MAX_RANGE_DAYS. createEntries checks
 * sender, subject, recipients and trace id in turn, builds a MailLogDelivery only when all of them
 * pass, saves it and returns one MailLogEntry per recipient. The dashboard combines a gap-free
 * daily trend of delivered counts with status counts for the current window and the preceding one.
 */
package com.dravanix.secumails.domain.iee_mail_log.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.secumails.domain.iee_mail_log.model.EmailAddress;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodDailyCount;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodTrendEntry;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogAggregate;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogArgumentNameCode;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogDelivery;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntry;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogKpiSummary;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogRecipient;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.model.SearchTerm;
import com.dravanix.secumails.domain.iee_mail_log.model.Subject;
import com.dravanix.secumails.domain.iee_mail_log.model.TraceId;

import io.vavr.control.Either;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Domain service that creates and reads mail-log entries, orchestrating the {@link MailLogReader} /
 * {@link MailLogWriter} ports and the {@link MailLogDelivery} aggregate factory. Its only write
 * ({@link #createEntries}) persists through {@link MailLogDelivery#create}. Validation of the
 * caller-supplied strings ({@link EmailAddress}, {@link Subject}, {@link TraceId}, and the
 * status/errorState pairing) is owned here, returning {@link ArgumentRelatedValidationErrors} at the
 * boundary.
 */
@Service
public class MailLogService {

  /** Largest window (days) served; a larger range is rejected. */
  public static final int MAX_RANGE_DAYS = 90;

  /**
   * Default cap on rows loaded for the CSV export; overridable via
   * {@code dravanix.secumails.api.ieeMailLog.export.maxRows}.
   */
  public static final int DEFAULT_MAX_EXPORT_ROWS = 500_000;

  /** The property whose value sets {@link #maxExportRows}. */
  static final String MAX_EXPORT_ROWS_PROPERTY = "dravanix.secumails.api.ieeMailLog.export.maxRows";

  private final MailLogReader reader;

  private final MailLogWriter writer;

  /**
   * Sole time source for this service: windowStart reads it and createEntries passes it to
   * MailLogDelivery.create, so a fixed Clock makes windows and creation times reproducible.
   */
  private final Clock clock;

  private final int maxExportRows;

  /**
   * Spring resolves maxExportRows from MAX_EXPORT_ROWS_PROPERTY and uses DEFAULT_MAX_EXPORT_ROWS
   * when the property is not set.
   */
  public MailLogService(
      MailLogReader reader,
      MailLogWriter writer,
      Clock clock,
      @Value("${" + MAX_EXPORT_ROWS_PROPERTY + ":" + DEFAULT_MAX_EXPORT_ROWS + "}")
      int maxExportRows) {
    this.reader = reader;
    this.writer = writer;
    this.clock = clock;
    this.maxExportRows = maxExportRows;
  }

  /** The configured cap on rows loaded for the CSV export. */
  public int maxExportRows() {
    return maxExportRows;
  }

  /**
   * One recipient of an incoming entry, before validation — the caller-facing input to
   * {@link #createEntries}. The {@code recipient} is a raw address string the service validates.
   */
  public record RecipientInput(
      String recipient,
      MailLogStatus status,
      EncryptionMethod encryptionMethod,
      String errorState) {
  }

  /**
   * One page of mail-log entries matching the given filters and sort, delegated to the
   * {@link MailLogReader}. The optional {@code rangeDays} becomes the reader's {@code since} lower
   * bound — the ending day plus the preceding {@code rangeDays - 1} days, all UTC — so the paged list
   * honors the same window the CSV export uses; an absent range applies no lower bound.
   */
  @Transactional(readOnly = true)
  public Page<MailLogEntry> listEntries(
      int page,
      int size,
      Sort sort,
      MailLogStatus statusFilter,
      EncryptionMethod encryptionMethodFilter,
      SearchTerm searchTerm,
      Integer rangeDays) {
    // A null rangeDays means no lower date bound. A non-null value outside 1..MAX_RANGE_DAYS
    // throws from windowStart before the reader is called.
    Instant since = rangeDays != null ? windowStart(rangeDays) : null;
    return reader.listPaged(page, size, sort, statusFilter, encryptionMethodFilter, searchTerm, since);
  }

  /**
   * All mail-log entries matching the given filters, sort and date range — the bulk path for the CSV
   * export. Same filters and sort as {@link #listEntries(int, int, Sort, MailLogStatus,
   * EncryptionMethod, SearchTerm, Integer)} but unpaged and restricted to the trailing {@code days}
   * window (the ending day plus the preceding {@code days - 1} days, all UTC). {@code days} must be in
   * {@code [1..MAX_RANGE_DAYS]}; the read is bounded to {@link #maxExportRows()} rows.
   */
  @Transactional(readOnly = true)
  public List<MailLogEntry> listForExport(
      Sort sort,
      MailLogStatus statusFilter,
      EncryptionMethod encryptionMethodFilter,
      SearchTerm searchTerm,
      int days) {
    // windowStart validates days before the read, so an out-of-range value throws
    // IllegalArgumentException and nothing is exported.
    return reader.listAll(
        sort, statusFilter, encryptionMethodFilter, searchTerm, windowStart(days), maxExportRows);
  }

  /**
   * The dashboard aggregate over the trailing {@code days} UTC days — the encryption-method trend
   * (one zero-filled row per day) plus the KPI summary (current- and previous-window counts).
   */
  @Transactional(readOnly = true)
  public MailLogAggregate getAggregate(int days) {
    // Both parts receive the same days value, so each is validated against 1..MAX_RANGE_DAYS
    // through windowStart.
    return MailLogAggregate.from(encryptionMethodTrend(days), kpiSummary(days));
  }

  /**
   * One entry per trailing UTC day, oldest day first. Days without counts from the reader are
   * emitted with an empty method map so the series carries no gaps.
   */
  private List<EncryptionMethodTrendEntry> encryptionMethodTrend(int days) {
    Instant since = windowStart(days);
    // firstDay is the UTC date of since, today minus (days - 1). For days = 7 and today D, the
    // loop below emits D-6 through D, ending with today.
    LocalDate firstDay = LocalDate.ofInstant(since, ZoneOffset.UTC);
    Map<LocalDate, Map<EncryptionMethod, Long>> countsByDateAndMethod = new HashMap<>();
    for (EncryptionMethodDailyCount row :
        reader.countDeliveredByDayAndMethodSince(since)) {
      // An EnumMap per date keeps methods in enum order. If the reader returns two rows for the
      // same date and method, the later row overwrites the earlier one rather than adding to it.
      countsByDateAndMethod
          .computeIfAbsent(row.date(), day -> new EnumMap<>(EncryptionMethod.class))
          .put(row.encryptionMethod(), row.count());
    }

    // Presized to days, because exactly one entry is added per day.
    List<EncryptionMethodTrendEntry> trend = new ArrayList<>(days);
    for (int dayOffset = 0; dayOffset < days; dayOffset++) {
      LocalDate day = firstDay.plusDays(dayOffset);
      trend.add(
          new EncryptionMethodTrendEntry(
              day, countsByDateAndMethod.getOrDefault(day, Map.of())));
    }
    return trend;
  }

  /**
   * Status counts for the current {@code [windowStart, windowEnd)} window and the immediately
   * preceding window of equal length, plus whether any entry exists at or before the previous window's
   * start and whether any entry exists at all.
   */
  private MailLogKpiSummary kpiSummary(int days) {
    Instant windowStart = windowStart(days);
    // windowEnd is the start of the UTC day after today, so the current window covers all of
    // today. For days = 7 it runs from midnight of today-6 to midnight of today+1.
    Instant windowEnd = windowStart.plus(days, ChronoUnit.DAYS);
    // The previous window has the same length and ends where the current one starts. For days = 7
    // it spans midnight of today-13 to midnight of today-6.
    Instant previousWindowStart = windowStart.minus(days, ChronoUnit.DAYS);

    Optional<Instant> earliestEntry = reader.findEarliestEntryCreatedAt();
    // !isAfter counts an entry created exactly at previousWindowStart. With no entries at all,
    // both this flag and the final argument below are false.
    boolean hasEntryBeforeWindow =
        earliestEntry.map(createdAt -> !createdAt.isAfter(previousWindowStart)).orElse(false);

    // The constructor arguments are positional: current-window counts come before previous-window
    // counts, followed by the two booleans.
    return new MailLogKpiSummary(
        days,
        reader.countByStatusBetween(windowStart, windowEnd),
        reader.countByStatusBetween(previousWindowStart, windowStart),
        hasEntryBeforeWindow,
        earliestEntry.isPresent());
  }

  /**
   * The UTC instant at which a {@code days}-day trailing window begins — the start of the day
   * {@code days - 1} days before today. A range outside {@code [1..MAX_RANGE_DAYS]} is rejected.
   */
  private Instant windowStart(int days) {
    // This check covers every caller that passes a range: listEntries when a range is given,
    // listForExport, and both dashboard parts.
    if (days < 1 || days > MAX_RANGE_DAYS) {
      throw new IllegalArgumentException("days must be between 1 and " + MAX_RANGE_DAYS);
    }
    // Subtracting days - 1 makes days = 1 mean today alone. days = 90 reaches back 89 days, giving
    // 90 calendar days including today.
    LocalDate firstDay = LocalDate.ofInstant(clock.instant(), ZoneOffset.UTC).minusDays(days - 1L);
    // Taking the start of the UTC day aligns windows to whole days, whatever the clock's time of
    // day.
    return firstDay.atStartOfDay(ZoneOffset.UTC).toInstant();
  }

  /**
   * Validates the caller-supplied strings and, only when all pass, creates the delivery via
   * {@link MailLogDelivery#create}, saves it and returns its flattened entries. Sender, subject,
   * recipients and trace id are validated in that order; the first input to fail returns its errors
   * without further checks. Recipients are mapped to {@link MailLogRecipient}s, enforcing the
   * FAILED ⇒ non-blank errorState and DELIVERED ⇒ blank errorState pairing.
   */
  @Transactional
  public Either<ArgumentRelatedValidationErrors, List<MailLogEntry>> createEntries(
      String sender, String subject, List<RecipientInput> recipients, String traceId) {
    var senderResult = EmailAddress.from(sender);
    if (Result.hasFailed(senderResult)) {
      // Result.fail rewraps the failure so that the Either's success type becomes
      // List<MailLogEntry>.
      return Result.fail(Result.getFailure(senderResult));
    }
    var subjectResult = Subject.from(subject);
    if (Result.hasFailed(subjectResult)) {
      return Result.fail(Result.getFailure(subjectResult));
    }
    var recipientsResult = mapRecipients(recipients);
    if (Result.hasFailed(recipientsResult)) {
      return Result.fail(Result.getFailure(recipientsResult));
    }
    // The trace id is checked after the recipients, so a request with both a bad recipient and a
    // bad trace id reports only the recipient error.
    var traceIdResult = TraceId.from(traceId);
    if (Result.hasFailed(traceIdResult)) {
      return Result.fail(Result.getFailure(traceIdResult));
    }

    // The aggregate is built only after all four checks have passed, so Result.getSuccess is never
    // applied to a failed result.
    MailLogDelivery delivery =
        MailLogDelivery.create(
            Result.getSuccess(senderResult),
            Result.getSuccess(subjectResult),
            Result.getSuccess(recipientsResult),
            Result.getSuccess(traceIdResult),
            clock);
    // The delivery is saved before its entries are built. Because the method is @Transactional, a
    // runtime exception from save or flatten rolls back the write.
    writer.save(delivery);
    return Result.success(flatten(delivery));
  }

  /**
   * Flattens a delivery into one {@link MailLogEntry} per recipient, each copying the delivery's
   * sender, subject, creation time and trace id.
   */
  private static List<MailLogEntry> flatten(MailLogDelivery delivery) {
    // Stream.toList returns an unmodifiable list. A delivery with three recipients yields three
    // entries that share sender, subject, createdAt and trace id.
    return delivery.getRecipients().stream()
        .map(
            recipient ->
                MailLogEntry.from(
                    recipient.getId(),
                    delivery.getSender(),
                    recipient.getRecipient(),
                    delivery.getSubject(),
                    recipient.getStatus(),
                    recipient.getEncryptionMethod(),
                    delivery.getCreatedAt(),
                    delivery.getTraceId(),
                    recipient.getErrorState()))
        .toList();
  }

  /**
   * Maps the caller-supplied recipients to {@link MailLogRecipient}s, validating each email address
   * and the status/errorState pairing. Stops at the first invalid recipient and returns its errors.
   */
  private Either<ArgumentRelatedValidationErrors, List<MailLogRecipient>> mapRecipients(
      List<RecipientInput> recipients) {
    // recipients.size() requires a non-null list. An empty list skips the loop and returns an
    // empty success.
    var mapped = new ArrayList<MailLogRecipient>(recipients.size());
    for (var input : recipients) {
      // Recipient addresses go through the same EmailAddress check as the sender.
      var emailResult = EmailAddress.from(input.recipient());
      if (Result.hasFailed(emailResult)) {
        return Result.fail(Result.getFailure(emailResult));
      }

      // The pairing is checked after the address, so a recipient with both a bad address and a bad
      // errorState reports only the address error.
      var errorStateErrors = validateErrorState(input.status(), input.errorState());
      if (errorStateErrors != null) {
        return Result.fail(errorStateErrors);
      }

      // The raw errorState string is stored as given and is not trimmed; only the blank check
      // inspects it.
      mapped.add(
          MailLogRecipient.create(
              Result.getSuccess(emailResult), input.status(), input.encryptionMethod(), input.errorState()));
    }
    return Result.success(mapped);
  }

  /**
   * Enforces the FAILED ⇒ non-blank errorState and DELIVERED ⇒ blank errorState pairing for one
   * recipient. Returns a {@code BLANK} error when a FAILED recipient lacks an errorState, a
   * {@code NOT_AN_ALLOWED_VALUE} error when a DELIVERED recipient carries one, otherwise {@code null}.
   */
  private static ArgumentRelatedValidationErrors validateErrorState(
      MailLogStatus status, String rawErrorState) {
    // Null, empty and whitespace-only strings all count as having no errorState.
    boolean hasErrorState = rawErrorState != null && !rawErrorState.isBlank();
    if (status == MailLogStatus.FAILED && !hasErrorState) {
      return ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.ERROR_STATE, ValidationErrorCode.BLANK);
    }
    if (status == MailLogStatus.DELIVERED && hasErrorState) {
      return ArgumentRelatedValidationErrors.from(
          MailLogArgumentNameCode.ERROR_STATE, ValidationErrorCode.NOT_AN_ALLOWED_VALUE);
    }
    // Any status other than FAILED or DELIVERED, including null, accepts an errorState whether or
    // not one is present.
    return null;
  }
}
