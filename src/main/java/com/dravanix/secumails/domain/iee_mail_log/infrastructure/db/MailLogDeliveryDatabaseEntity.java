/*
 * Maps one row of IEE_MAIL_LOG_DELIVERY, the per-mail data shared by all its recipients, and owns
 * the list of recipient rows that point back to it.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters and a protected no-argument constructor for JPA; equality uses uuid
 * alone, so instances are equal before the generated id is assigned.
 */
@Getter
@Entity
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Table(name = "IEE_MAIL_LOG_DELIVERY")
public class MailLogDeliveryDatabaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Database-private generated identity; the domain only works with {@link #uuid}. */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /** UUID of the whole delivery as given by the domain; equality is based on it alone. */
    @EqualsAndHashCode.Include
    @Column(name = "UUID", nullable = false, unique = true)
    private String uuid;

    @Column(name = "SENDER", nullable = false)
    private String sender;

    @Column(name = "SUBJECT", nullable = false, length = 1000)
    private String subject;

    /**
     * Epoch milliseconds; queries compare and floor-divide this raw value.
     */
    @Column(name = "CREATED_AT", nullable = false)
    private long createdAt;

    @Column(name = "TRACE_ID", nullable = false)
    private String traceId;

    /**
     * The recipient side owns the foreign key; with cascade ALL and orphan removal, saving
     * persists the recipients and removing one from this list deletes its row.
     */
    @OneToMany(mappedBy = "delivery", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<MailLogRecipientDatabaseEntity> recipients = new ArrayList<>();

    public MailLogDeliveryDatabaseEntity(
            final UUID uuid,
            final String sender,
            final String subject,
            final long createdAt,
            final String traceId) {
        // The UUID is stored in string form, and a null uuid throws NullPointerException.
        this.uuid = uuid.toString();
        this.sender = sender;
        this.subject = subject;
        this.createdAt = createdAt;
        this.traceId = traceId;
    }

    public void addRecipient(final MailLogRecipientDatabaseEntity recipient) {
        recipients.add(recipient);
        // Sets the back-reference as well, keeping both sides of the association in step; the
        // setter is package-private, so outside the package this is the only way to link a
        // recipient.
        recipient.setDelivery(this);
    }
}
