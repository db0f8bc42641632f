/*
 * Immutable domain event recording that deliveries of one share were sent to a partner, carrying
 * the recipient-side share uuid, partner URL and recipient count.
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
public class TrustNetworksDeliveriesSentEvent implements DomainEvent {

	UUID eventId;
	UniformPreciseTime when;
	UUID deliveryShareUuid;
	UUID recipientDeliveryShareUuid;
	String partnerUrl;
	int recipientCount;

	/**
	 * Stamps a random event id and the current time; recipientCount is stored as given, with no
	 * range check.
	 */
	public static TrustNetworksDeliveriesSentEvent from(UUID deliveryShareUuid, UUID recipientDeliveryShareUuid, String partnerUrl, int recipientCount) {
		return new TrustNetworksDeliveriesSentEvent(
				UUID.randomUUID(),
				UniformPreciseTime.now(),
				deliveryShareUuid,
				recipientDeliveryShareUuid,
				partnerUrl,
				recipientCount);
	}

	/**
	 * The aggregate id is deliveryShareUuid, not recipientDeliveryShareUuid.
	 */
	@Override
	public UUID getAggregateId() {
		return deliveryShareUuid;
	}

}
