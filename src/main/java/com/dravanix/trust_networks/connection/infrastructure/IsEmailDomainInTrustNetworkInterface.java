/*
 * Declares a batch check of email domains against a trust network, a single-value shortcut built
 * on it, and a lookup of a domain's network URL.
 */
package com.dravanix.trust_networks.connection.infrastructure;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IsEmailDomainInTrustNetworkInterface {
	
	Map<String, Boolean> isEmailDomainInTrustNetwork(List<String> emailDomains);
	
	/**
	 * Wraps the single value in a one-element list; a value missing from the returned map counts
	 * as false.
	 */
	default boolean isEmailDomainInTrustNetwork(String email) {
		return isEmailDomainInTrustNetwork(List.of(email))
			.getOrDefault(email, false);
	}
	
	/**
	 * Returns the TrustNetworks URL for the domain of the given recipient address, if any.
	 */
	Optional<URL> getTrustNetworkUrlForEmailDomain(String recipient);

}
