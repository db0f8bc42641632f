package com.dravanix.secumails.domain.delivery.infrastructure;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

/**
 * Result record for {@link ReceiveDeliveryFromPartner#sendDeliveryFromPartner}.
 * <p>
 * Carries a recipient's email and the UUID of the delivery for them.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record RecipientDeliveryDTO(String recipientEmail, UUID deliveryUuid) {}
