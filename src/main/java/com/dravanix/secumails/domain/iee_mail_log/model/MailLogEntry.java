/*
 * Records one recipient's outcome of a send: sender, recipient, subject, status, encryption
 * method, time and trace id, with an optional error state. create assigns a fresh random id and
 * the current time, while from restores a stored entry unchanged.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Ein Mail-Log-Eintrag für einen Empfänger. Über {@link #traceId} lässt sich der
 * Eintrag der zugehörigen Zustellung zuordnen.
 */
@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class MailLogEntry {
    @NonNull MailLogEntryId id;

    /**
     * Der Absender.
     */
    @NonNull EmailAddress sender;

    /**
     * Der Empfänger.
     */
    @NonNull EmailAddress recipient;

    @NonNull Subject subject;
    @NonNull MailLogStatus status;
    @NonNull EncryptionMethod encryptionMethod;

    /**
     * Zeitpunkt, zu dem die Mail-Log-Zeile erzeugt wurde.
     */
    @NonNull UniformPreciseTime createdAt;

    /**
     * {@link TraceId} der Zustellung.
     */
    @NonNull TraceId traceId;

    /**
     * Fehlerzustand, falls vorhanden; sonst {@code null}.
     */
    String errorState;

    /**
     * errorState is the only argument allowed to be null; Lombok checks every other argument, and
     * a null throws NullPointerException.
     */
    public static MailLogEntry create(
            EmailAddress sender,
            EmailAddress recipient,
            Subject subject,
            MailLogStatus status,
            EncryptionMethod encryptionMethod,
            TraceId traceId,
            String errorState
    ) {
        // The timestamp comes from UniformPreciseTime.now() rather than from an injected Clock as
        // in MailLogDelivery.create, so tests cannot fix it through this factory.
        return new MailLogEntry(
                MailLogEntryId.create(),
                sender,
                recipient,
                subject,
                status,
                encryptionMethod,
                UniformPreciseTime.now(),
                traceId,
                errorState);
    }

    /**
     * Keeps the given id and createdAt, so reloading an entry leaves its identity and time
     * unchanged.
     */
    public static MailLogEntry from(
            MailLogEntryId id,
            EmailAddress sender,
            EmailAddress recipient,
            Subject subject,
            MailLogStatus status,
            EncryptionMethod encryptionMethod,
            UniformPreciseTime createdAt,
            TraceId traceId,
            String errorState
    ) {
        return new MailLogEntry(
                id,
                sender,
                recipient,
                subject,
                status,
                encryptionMethod,
                createdAt,
                traceId,
                errorState);
    }
}
