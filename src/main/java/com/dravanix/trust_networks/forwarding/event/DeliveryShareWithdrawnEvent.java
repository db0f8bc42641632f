/*
 * Immutable domain event marking that a delivery share was withdrawn; the private constructor
 * forces creation through from, which assigns a random event id and the current time.
 */
package com.dravanix.trust_networks.forwarding.event;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryShareWithdrawnEvent implements DomainEvent {

	UUID eventId;
	UniformPreciseTime when;
	UUID deliveryShareUuid;

	public static DeliveryShareWithdrawnEvent from(UUID deliveryShareUuid) {
		return new DeliveryShareWithdrawnEvent(
				UUID.randomUUID(),
				UniformPreciseTime.now(),
				deliveryShareUuid);
	}

	/**
	 * Reports the withdrawn share's uuid as the aggregate id.
	 */
	@Override
	public UUID getAggregateId() {
		return deliveryShareUuid;
	}

}
