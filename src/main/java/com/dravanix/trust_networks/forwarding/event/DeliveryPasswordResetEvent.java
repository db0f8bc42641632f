/*
 * Immutable domain event recording that a delivery share's password hash was reset; the private
 * constructor leaves from as the only way to build one, and it stamps a fresh random id and the
 * current time.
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
public class DeliveryPasswordResetEvent implements DomainEvent {

	UUID eventId;
	UniformPreciseTime when;
	UUID deliveryShareUuid;
	String passwordHash;

	public static DeliveryPasswordResetEvent from(UUID deliveryShareUuid, String passwordHash) {
		return new DeliveryPasswordResetEvent(
				UUID.randomUUID(),
				UniformPreciseTime.now(),
				deliveryShareUuid,
				passwordHash);
	}

	/**
	 * The aggregate id is the delivery share uuid, not the event's own id.
	 */
	@Override
	public UUID getAggregateId() {
		return deliveryShareUuid;
	}

}
