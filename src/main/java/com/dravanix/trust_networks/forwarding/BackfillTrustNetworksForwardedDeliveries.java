/*
 * Declares one backfill operation; callers receive how many records it inserted.
 */
package com.dravanix.trust_networks.forwarding;

public interface BackfillTrustNetworksForwardedDeliveries {

	/**
	 * Find SENT trustnetworks deliveries without a corresponding
	 * forwarded delivery and retroactively save them.
	 *
	 * @return number of records inserted
	 */
	int backfillSentDeliveriesWithoutForwardedDelivery();

}
