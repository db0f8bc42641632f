/*
 * Maps one row of TRUSTNETWORKS_DELIVERY, which tracks one recipient's delivery of a delivery
 * share through its status, timestamps and failure details. Application code creates rows only
 * through from(event), and the protected no-arg constructor is left for JPA. A new row starts in
 * PENDING, and its created and lastUpdated values come from the event's instant in epoch
 * milliseconds. Later changes go through the setters that Lombok's @Data provides.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryCreatedEvent;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "TRUSTNETWORKS_DELIVERY")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Data
public class TrustNetworksDeliveryDatabaseEntity {

  public static TrustNetworksDeliveryDatabaseEntity from(TrustNetworksDeliveryCreatedEvent event) {
    return new TrustNetworksDeliveryDatabaseEntity(event);
  }

  /**
   * Both timestamps read the same event instant, so a fresh row has created equal to lastUpdated.
   * sent, deliveryUuid and downloaded stay null, and both failure counters stay 0, until a setter
   * changes them.
   */
  private TrustNetworksDeliveryDatabaseEntity(TrustNetworksDeliveryCreatedEvent event) {
    this.uuid = event.getTrustNetworksDeliveryId();
    this.deliveryShareUuid = event.getDeliveryShareUuid();
    this.recipientEmail = event.getRecipientEmail();
    this.status = TrustNetworksDeliveryStatus.PENDING;
    this.created = event.getWhen().toEpochMilli();
    this.lastUpdated = event.getWhen().toEpochMilli();
  }

  /**
   * The database assigns this key on insert, so it reads 0 until the entity is persisted. The
   * repository's keyset paging orders rows by it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;

  @Column(name = "UUID", nullable = false)
  private UUID uuid;

  @Column(name = "DELIVERYSHAREUUID", nullable = false)
  private UUID deliveryShareUuid;

  @Column(name = "RECIPIENTEMAIL", nullable = false)
  private String recipientEmail;

  @Column(name = "STATUS", nullable = false)
  @Enumerated(EnumType.STRING)
  private TrustNetworksDeliveryStatus status;

  @Column(name = "CREATED", nullable = false)
  private long created;

  @Column(name = "LASTUPDATED", nullable = false)
  private long lastUpdated;

  /**
   * Boxed Long, unlike created, so it can hold null, and the constructor leaves it null.
   */
  @Column(name = "SENT")
  private Long sent;

  @Column(name = "DELIVERY_UUID")
  private UUID deliveryUuid;

  @Column(name = "DOWNLOADED")
  private Long downloaded;

  @Column(name = "FAILURE_COUNT", nullable = false)
  private int failureCount;

  /**
   * Primitive and non-nullable, so a row with no recorded failure holds 0 here, while
   * failureErrorCode beside it stays null.
   */
  @Column(name = "FAILURE_STATUS_CODE", nullable = false)
  private int failureStatusCode;

  @Column(name = "FAILURE_ERROR_CODE")
  private String failureErrorCode;
}
