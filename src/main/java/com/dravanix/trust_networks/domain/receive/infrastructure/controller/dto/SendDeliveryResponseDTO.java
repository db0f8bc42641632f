/*
 * Response listing recipient deliveries. JSON fields it does not declare are ignored on
 * deserialization.
 */
package com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dravanix.secumails.domain.delivery.infrastructure.RecipientDeliveryDTO;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record SendDeliveryResponseDTO(List<RecipientDeliveryDTO> recipientDeliveries) {
    public SendDeliveryResponseDTO(List<RecipientDeliveryDTO> recipientDeliveries) {
        // Null becomes an empty list and any other list is copied as unmodifiable, so the
        // component is never null. List.copyOf also rejects null elements with a
        // NullPointerException.
        this.recipientDeliveries = recipientDeliveries == null ? List.of() : List.copyOf(recipientDeliveries);
    }
}
