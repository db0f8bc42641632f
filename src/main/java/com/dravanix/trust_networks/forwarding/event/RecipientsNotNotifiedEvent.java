/*
 * Immutable domain event naming the deliveries of a share whose recipients were not notified,
 * built only through from with a random id and current time.
 */
package com.dravanix.trust_networks.forwarding.event;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RecipientsNotNotifiedEvent implements DomainEvent {

	UUID eventId;
	UniformPreciseTime when;
	UUID deliveryShareUuid;
	List<UUID> deliveryUuids;

	/**
	 * Stores List.copyOf of the input, so later changes to the caller's list don't reach the
	 * event; a null list or null element throws NullPointerException.
	 */
	public static RecipientsNotNotifiedEvent from(UUID deliveryShareUuid, List<UUID> deliveryUuids) {
		return new RecipientsNotNotifiedEvent(
				UUID.randomUUID(),
				UniformPreciseTime.now(),
				deliveryShareUuid,
				List.copyOf(deliveryUuids));
	}

	@Override
	public UUID getAggregateId() {
		return deliveryShareUuid;
	}

}
