/*
 * Immutable record of one recipient's email, creation time and status; deliveryUuid is marked
 * nullable, so readers must handle its absence.
 */
package com.dravanix.trust_networks.forwarding;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public record TrustNetworksDeliveryDto(
		String recipientEmail,
		UniformPreciseTime created,
		TrustNetworksDeliveryDtoStatus status,
		@Nullable UUID deliveryUuid
) { }
