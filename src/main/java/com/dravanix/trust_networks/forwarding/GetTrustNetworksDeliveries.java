/*
 * Declares a read of a delivery share's unsent recipients, each returned with email, creation
 * time, status and an optional delivery id.
 */
package com.dravanix.trust_networks.forwarding;

import java.util.List;
import java.util.UUID;

public interface GetTrustNetworksDeliveries {

	/**
	 * Returns all TrustNetworks recipients for a delivery share
	 * that are NOT in SENT state (PENDING, FAILED, FAILED_PERMANENTLY).
	 */
	List<TrustNetworksDeliveryDto> getNotSentByDeliveryShareUuid(UUID deliveryShareUuid);

}
