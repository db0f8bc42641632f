/*
 * Represents one sending of a subject from a sender to a non-empty recipient list, traced by a
 * TraceId. create makes a new delivery with a random id and a timestamp from the given Clock,
 * while from rebuilds one from stored values. Both copy the recipient list, and Lombok null checks
 * reject any null field.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.time.Clock;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Ein Versand eines IEE-Nutzers: ein Absender verschickt darin einen Betreff an
 * wenigstens einen Empfänger.
 */
@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class MailLogDelivery {
    @NonNull MailLogDeliveryId id;

    /**
     * Der Absender.
     */
    @NonNull EmailAddress sender;
    @NonNull Subject subject;

    /**
     * Zeitpunkt, zu dem die Zustellung erzeugt wurde.
     */
    @NonNull UniformPreciseTime createdAt;
    @NonNull List<MailLogRecipient> recipients;

    /**
     * {@link TraceId} der Zustellung.
     */
    @NonNull TraceId traceId;

    /**
     * @param sender Der Absender.
     * @param subject Betreff.
     * @param recipients Nicht leere Empfängerliste.
     * @throws IllegalArgumentException Falls keine Empfänger angegeben sind.
     */
    public static MailLogDelivery create(
            EmailAddress sender,
            Subject subject,
            List<MailLogRecipient> recipients,
            TraceId traceId,
            Clock clock
    ) {
        // A null recipient list fails here with NullPointerException before the empty check can
        // apply.
        if (recipients.isEmpty()) {
            throw new IllegalArgumentException("A mail-log delivery must have at least one recipient.");
        }
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list do not
        // reach the delivery, and null elements throw NullPointerException.
        return new MailLogDelivery(
                MailLogDeliveryId.create(),
                sender,
                subject,
                UniformPreciseTime.from(clock.instant()),
                List.copyOf(recipients),
                traceId);
    }

    /**
     * Unlike create, this does not check that recipients are non-empty, so an empty stored list is
     * accepted.
     */
    public static MailLogDelivery from(
            MailLogDeliveryId id,
            EmailAddress sender,
            Subject subject,
            UniformPreciseTime createdAt,
            List<MailLogRecipient> recipients,
            TraceId traceId
    ) {
        return new MailLogDelivery(
                id,
                sender,
                subject,
                createdAt,
                List.copyOf(recipients),
                traceId);
    }
}
