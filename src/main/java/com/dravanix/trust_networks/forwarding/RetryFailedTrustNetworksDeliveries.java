/*
 * Declares a single retry operation with no arguments and no result.
 */
package com.dravanix.trust_networks.forwarding;

public interface RetryFailedTrustNetworksDeliveries {

	/**
	 * Retries deliveries that previously failed to forward.
	 */
	void retryFailedDeliveries();

}
