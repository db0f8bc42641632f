package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.Optional;
import java.util.UUID;

/**
 * Lese-Operationen für Deliveries: die {@link DeliveryShareDTO}-Sicht sowie
 * Lookups zur {@code deliveryShare}.
 */
public interface DeliveryDataPort {

    /** Lädt die {@link DeliveryShareDTO}-Sicht eines Deliveries. */
    Optional<DeliveryShareDTO> loadDeliveryData(UUID deliveryUuid);

    /** {@code true}, wenn die {@code deliveryShare} für das Delivery existiert. */
    boolean isDeliveryShareExists(UUID deliveryUuid);

    /**
     * Liefert die {@code deliveryShare} für die angegebene {@code messageUuid}.
     */
    Optional<String> getDeliveryShareForMessageUuid(UUID messageUuid);
}
