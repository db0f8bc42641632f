/*
 * One delivery of a message to one recipient in DELIVERY. A forwarded delivery stands for the copy
 * a partner server delivers; PARTNERDELIVERYUUID is the partner's delivery id once it answered.
 * SENDERDELIVERYUUID is the sending server's delivery id for a delivery received from a partner.
 * The partner's peer events set DOWNLOADSTARTED, DOWNLOADED, CONSUMED and RECIPIENTNOTNOTIFIED.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "DELIVERY")
public class DeliveryDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "UUID", length = 36, nullable = false, unique = true)
    private String uuid;

    @ManyToOne(optional = false)
    @JoinColumn(name = "MESSAGE_ID", nullable = false)
    private MessageDatabaseEntity message;

    @Column(name = "RECIPIENTEMAIL", nullable = false)
    private String recipientEmail;

    @Column(name = "FORWARDED", nullable = false)
    private boolean forwarded;

    @Column(name = "PEERUUID", length = 36)
    private String peerUuid;

    @Column(name = "SENDERDELIVERYUUID", length = 36)
    private String senderDeliveryUuid;

    @Column(name = "PARTNERANSWERED", nullable = false)
    private boolean partnerAnswered;

    @Column(name = "PARTNERDELIVERYUUID", length = 36)
    private String partnerDeliveryUuid;

    @Column(name = "CREATED", nullable = false)
    private long created;

    @Column(name = "DOWNLOADSTARTED")
    private Long downloadStarted;

    @Column(name = "DOWNLOADED")
    private Long downloaded;

    @Column(name = "CONSUMED")
    private Long consumed;

    @Column(name = "RECIPIENTNOTNOTIFIED", nullable = false)
    private boolean recipientNotNotified;
}
