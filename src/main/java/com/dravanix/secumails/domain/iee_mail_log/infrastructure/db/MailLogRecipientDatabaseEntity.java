/*
 * Maps one row of IEE_MAIL_LOG_RECIPIENT, one recipient's outcome for a delivery; every mail log
 * read starts from this row and turns it into one domain entry.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Read-only from outside apart from the package-private delivery setter; equality uses uuid alone.
 */
@Getter
@Entity
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Table(name = "IEE_MAIL_LOG_RECIPIENT")
public class MailLogRecipientDatabaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Database-private generated identity. */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /** Per-recipient UUID — the handle the domain's entry id is built from; equality is based on it alone. */
    @EqualsAndHashCode.Include
    @Column(name = "UUID", nullable = false, unique = true)
    private String uuid;

    /**
     * Set by addRecipient in the same package; because the many-to-one is eager and not optional,
     * loading a recipient always loads its delivery.
     */
    @Setter(value = AccessLevel.PACKAGE)
    @ManyToOne(fetch = FetchType.EAGER, optional = false)
    @JoinColumn(name = "DELIVERY_ID", nullable = false)
    private MailLogDeliveryDatabaseEntity delivery;

    @Column(name = "RECIPIENT", nullable = false)
    private String recipient;

    /**
     * Stored as the enum constant's name, so renaming a MailLogStatus constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS", nullable = false, length = 50)
    private MailLogStatus status;

    /**
     * Stored as the one-byte code from EncryptionMethodConverter rather than by name or ordinal.
     */
    @Convert(converter = EncryptionMethodConverter.class)
    @Column(name = "ENCRYPTION_METHOD", nullable = false)
    private EncryptionMethod encryptionMethod;

    /**
     * Nullable, unlike the other columns, and limited to 1000 characters.
     */
    @Column(name = "ERROR_STATE", length = 1000)
    private String errorState;

    /**
     * The delivery stays null until addRecipient runs, and the row cannot be inserted before then
     * because DELIVERY_ID is not null.
     */
    public MailLogRecipientDatabaseEntity(
            final UUID uuid,
            final String recipient,
            final MailLogStatus status,
            final EncryptionMethod encryptionMethod,
            final String errorState) {
        this.uuid = uuid.toString();
        this.recipient = recipient;
        this.status = status;
        this.encryptionMethod = encryptionMethod;
        this.errorState = errorState;
    }
}
