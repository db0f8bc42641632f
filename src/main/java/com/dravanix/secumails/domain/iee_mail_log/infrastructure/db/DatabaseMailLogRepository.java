package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.iee_mail_log.application.MailLogReader;
import com.dravanix.secumails.domain.iee_mail_log.application.MailLogWriter;
import com.dravanix.secumails.domain.iee_mail_log.model.EmailAddress;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodDailyCount;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogDelivery;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntry;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogEntryId;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogRecipient;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatusCounts;
import com.dravanix.secumails.domain.iee_mail_log.model.SearchTerm;
import com.dravanix.secumails.domain.iee_mail_log.model.Subject;
import com.dravanix.secumails.domain.iee_mail_log.model.TraceId;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

/**
 * Holds no state beyond the two injected repositories; save writes through the delivery repository
 * and every read goes through the recipient repository.
 */
@Repository
public class DatabaseMailLogRepository implements MailLogReader, MailLogWriter {

    /** Newest first, uuid as the deterministic tiebreak (also the SQL LIMIT ordering). */
    private static final Sort NEWEST_FIRST =
            Sort.by(Sort.Order.desc("createdAt"), Sort.Order.asc("uuid"));
    private final MailLogRecipientJpaRepository recipientRepository;
    private final MailLogDeliveryJpaRepository deliveryRepository;

    public DatabaseMailLogRepository(
            final MailLogRecipientJpaRepository recipientRepository,
            final MailLogDeliveryJpaRepository deliveryRepository) {
        this.recipientRepository = recipientRepository;
        this.deliveryRepository = deliveryRepository;
    }

    @Override
    public Page<MailLogEntry> listPaged(
            final int pageIndex,
            final int pageSize,
            final Sort sort,
            final MailLogStatus statusFilter,
            final EncryptionMethod encryptionMethodFilter,
            final SearchTerm searchTerm,
            final Instant since) {
        // The sort is remapped first so that a createdAt order sorts on the delivery column; index
        // and size go to PageRequest.of unchanged, which rejects a negative index or a size below
        // one.
        PageRequest request = PageRequest.of(pageIndex, pageSize, remapSort(sort));
        Specification<MailLogRecipientDatabaseEntity> specification = MailLogEntrySpecification.filter(
                statusFilter, encryptionMethodFilter, searchTerm, since);
        return recipientRepository.findAll(specification, request).map(this::toDomain);
    }

    @Override
    public List<MailLogEntry> listAll(
            final Sort sort,
            final MailLogStatus statusFilter,
            final EncryptionMethod encryptionMethodFilter,
            final SearchTerm searchTerm,
            final Instant since,
            final int limit) {
        // Unlike listPaged, a window start is mandatory here, so this unpaged read never covers
        // the whole table; a null since throws NullPointerException before any query runs.
        final Specification<MailLogRecipientDatabaseEntity> specification = MailLogEntrySpecification.filter(
                statusFilter, encryptionMethodFilter, searchTerm, Objects.requireNonNull(since, "since is required to keep the unpaged read window-bounded"));
        // The database always returns the newest limit rows (newest first, uuid tiebreak),
        // whatever sort was requested, and only those rows are then reordered in memory. For
        // example, with limit 2 and rows created at 10, 20 and 30 ms, a createdAt ascending sort
        // yields the rows from 20 and 30, not 10 and 20.
        return recipientRepository.findBy(specification,
                        query -> query.sortBy(remapSort(NEWEST_FIRST)).limit(limit).all())
                .stream()
                .map(this::toDomain)
                .toList()
                .stream()
                .sorted(inRequestedOrder(sort))
                .toList();
    }

    /** Applies the requested sort in memory, order by order. */
    private static Comparator<MailLogEntry> inRequestedOrder(final Sort sort) {
        // Starts from a comparator that calls every pair equal, so an empty sort keeps the
        // newest-first order; the stream sort is stable, so entries tied on every requested key
        // keep that order too.
        Comparator<MailLogEntry> comparator = (left, right) -> 0;
        for (Sort.Order order : sort) {
            Comparator<MailLogEntry> keyComparator = sortKey(order.getProperty());
            // Each later order only breaks ties left by the earlier ones, and a descending order
            // reverses only its own key.
            comparator = comparator.thenComparing(order.isDescending() ? keyComparator.reversed() : keyComparator);
        }
        return comparator;
    }

    /**
     * Keys use the domain property names, not the remapped delivery.createdAt path, and any other
     * property throws IllegalArgumentException while the comparator is built, before any entry is
     * compared.
     */
    private static Comparator<MailLogEntry> sortKey(final String property) {
        return switch (property) {
            case "createdAt" -> Comparator.comparingLong(e -> e.getCreatedAt().toEpochMilli());
            // Status compares by constant name alphabetically, not by declaration order.
            case "status" -> Comparator.comparing(e -> e.getStatus().name());
            // UUIDs compare by their string form, the same form the UUID column stores.
            case "uuid" -> Comparator.comparing(e -> e.getId().getId().toString());
            default -> throw new IllegalArgumentException("Unsupported mail log sort property: " + property);
        };
    }

    @Override
    public List<EncryptionMethodDailyCount> countDeliveredByDayAndMethodSince(final Instant since) {
        // The query floors delivery createdAt milliseconds into UTC epoch days, so a createdAt of
        // 90_000_000 ms becomes day 1, the day after the epoch day. Only DELIVERED recipients are
        // counted, and only days and methods that have at least one appear; empty buckets are
        // absent, not zero.
        return recipientRepository.aggregateDailyByMethodAndStatusSince(since.toEpochMilli(), MailLogStatus.DELIVERED)
                .stream()
                .map(row -> new EncryptionMethodDailyCount(
                        LocalDate.ofEpochDay(row.getDayEpoch()), row.getEncryptionMethod(), row.getTotal()))
                .toList();
    }

    @Override
    public MailLogStatusCounts countByStatusBetween(final Instant from, final Instant to) {
        // Both counts start at zero, so a status with no recipients in the [from, to) millisecond
        // window stays zero.
        long delivered = 0;
        long failed = 0;
        for (StatusCountRow row : recipientRepository.aggregateByStatusBetween(from.toEpochMilli(), to.toEpochMilli())) {
            // Rows for other statuses are ignored; each status appears at most once because the
            // query groups by status.
            switch (row.getStatus()) {
                case DELIVERED -> delivered = row.getTotal();
                case FAILED -> failed = row.getTotal();
            }
        }
        return new MailLogStatusCounts(delivered, failed);
    }

    @Override
    public Optional<Instant> findEarliestEntryCreatedAt() {
        // MIN over an empty table yields null, which becomes an empty Optional.
        return Optional.ofNullable(recipientRepository.findEarliestCreatedAtMillis())
                .map(Instant::ofEpochMilli);
    }

    @Override
    public void save(final MailLogDelivery delivery) {
        // Domain value objects are unwrapped to raw strings and epoch milliseconds; recipient rows
        // have no timestamp of their own and share this one.
        MailLogDeliveryDatabaseEntity entity = new MailLogDeliveryDatabaseEntity(
                delivery.getId().getId(),
                delivery.getSender().getValue(),
                delivery.getSubject().getValue(),
                delivery.getCreatedAt().toEpochMilli(),
                delivery.getTraceId().getValue());
        for (MailLogRecipient recipient : delivery.getRecipients()) {
            // addRecipient also sets each recipient's back-reference to this delivery, which the
            // non-null DELIVERY_ID join column requires.
            entity.addRecipient(new MailLogRecipientDatabaseEntity(
                    recipient.getId().getId(),
                    recipient.getRecipient().getValue(),
                    recipient.getStatus(),
                    recipient.getEncryptionMethod(),
                    recipient.getErrorState()));
        }
        // One save persists the delivery and, through the cascade on its recipients list, every
        // recipient row with it.
        deliveryRepository.save(entity);
    }

    private Sort remapSort(final Sort sort) {
        // Only createdAt is renamed to the delivery path, keeping the order's direction and other
        // settings; status and uuid already name recipient columns and pass unchanged.
        return Sort.by(sort.stream()
                .map(order -> "createdAt".equals(order.getProperty())
                        ? order.withProperty("delivery.createdAt")
                        : order)
                .toList());
    }

    private MailLogEntry toDomain(final MailLogRecipientDatabaseEntity entity) {
        // Sender, subject, creation time and trace id come from the parent delivery, which all its
        // recipients share; the many-to-one is eager, so it is loaded along with the recipient.
        MailLogDeliveryDatabaseEntity delivery = entity.getDelivery();
        // Stored values are checked again through the domain factories; one that fails throws
        // IllegalStateException and aborts the whole read, and a malformed uuid string makes
        // UUID.fromString throw.
        EmailAddress sender = EmailAddress.from(delivery.getSender())
                .getOrElseThrow(errors -> new IllegalStateException("Corrupted IEE mail log sender: " + errors));
        EmailAddress recipientAddress = EmailAddress.from(entity.getRecipient())
                .getOrElseThrow(errors -> new IllegalStateException("Corrupted IEE mail log recipient: " + errors));
        Subject subject = Subject.from(delivery.getSubject())
                .getOrElseThrow(errors -> new IllegalStateException("Corrupted IEE mail log subject: " + errors));
        TraceId traceId = TraceId.from(delivery.getTraceId())
                .getOrElseThrow(errors -> new IllegalStateException("Corrupted IEE mail log traceId: " + errors));
        return MailLogEntry.from(
                MailLogEntryId.from(UUID.fromString(entity.getUuid())),
                sender,
                recipientAddress,
                subject,
                entity.getStatus(),
                entity.getEncryptionMethod(),
                UniformPreciseTime.from(delivery.getCreatedAt()),
                traceId,
                entity.getErrorState());
    }
}
