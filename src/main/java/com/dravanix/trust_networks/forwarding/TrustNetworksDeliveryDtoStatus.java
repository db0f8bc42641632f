/*
 * Lists the four states a TrustNetworks delivery may report.
 */
package com.dravanix.trust_networks.forwarding;

public enum TrustNetworksDeliveryDtoStatus {
	
	PENDING,
	FAILED,
	SENT,
	FAILED_PERMANENTLY

}
