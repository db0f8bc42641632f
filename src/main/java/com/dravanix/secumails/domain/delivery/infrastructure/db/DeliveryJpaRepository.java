/*
 * Spring Data derives each query from its method name; the lookups separate local deliveries
 * (forwarded false) from forwarded ones and match them by own uuid, partner uuid, recipient or
 * sending server's uuid.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DeliveryJpaRepository extends JpaRepository<DeliveryDatabaseEntity, Long> {

    Optional<DeliveryDatabaseEntity> findByUuid(String uuid);

    List<DeliveryDatabaseEntity> findByMessage(MessageDatabaseEntity message);

    List<DeliveryDatabaseEntity> findByMessageAndForwardedFalse(MessageDatabaseEntity message);

    /**
     * IgnoreCase matches the address regardless of letter case, and First returns a single row
     * even when several forwarded deliveries match.
     */
    Optional<DeliveryDatabaseEntity> findFirstByMessageAndForwardedTrueAndRecipientEmailIgnoreCase(
            MessageDatabaseEntity message, String recipientEmail);

    List<DeliveryDatabaseEntity> findByForwardedTrueAndUuidIn(Collection<String> uuids);

    List<DeliveryDatabaseEntity> findByForwardedTrueAndPartnerDeliveryUuidIn(Collection<String> partnerDeliveryUuids);

    List<DeliveryDatabaseEntity> findByMessageAndSenderDeliveryUuidIn(
            MessageDatabaseEntity message, Collection<String> senderDeliveryUuids);
}
