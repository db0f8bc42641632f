/*
 * Tells, for a given partner connector, which capabilities both sides support, in the form of a
 * CapabilityEvaluator.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.CapabilityEvaluator;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

public interface CapabilityResolver {

	CapabilityEvaluator supports(PartnerServerConnector partnerServerConnector);

}
