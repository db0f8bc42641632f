/*
 * Sender-side view of a delivery: recipient email plus delivery UUID.
 */
package com.dravanix.secumails.domain.delivery.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

/**
 * Unknown JSON fields are skipped by Jackson instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record SenderDeliveryDTO(
        String recipientEmail,
        UUID deliveryUuid
) {
}
