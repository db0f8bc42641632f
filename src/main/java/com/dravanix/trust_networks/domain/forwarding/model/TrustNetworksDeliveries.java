/*
 * Storage port for trust-network deliveries, with queries by id, share, recipient and sending
 * state, linking of forwarded deliveries, bulk deletion by share, and a trigger that applies a
 * delivery event and returns the resulting delivery.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

public interface TrustNetworksDeliveries {

    List<TrustNetworksDelivery> findAllById(List<UUID> deliveryIds);

    List<TrustNetworksOutstandingFailedDelivery> findAllOutstandingFailed();

    Optional<TrustNetworksDelivery> findByDeliveryShareUuidAndRecipientEmail(UUID deliveryShareUuid, String recipientEmail);

    List<TrustNetworksDelivery> findNotSentByDeliveryShareUuid(UUID deliveryShareUuid);

    List<TrustNetworksSentDelivery> findSentDeliveriesWithoutForwardedDelivery();

    void linkForwardedDelivery(final UUID id, final UUID forwardedDeliveryId);

    /**
     * Sent deliveries reach the callback in lists sized by batchSize rather than as one list.
     */
    void forEachSentBatch(final int batchSize, final Consumer<List<TrustNetworksSentDelivery>> onBatch);

    TrustNetworksDelivery trigger(TrustNetworksDeliveryEvent event);

    void deleteByDeliveryShareUuidIn(List<UUID> deliveryShareUuids);
}
