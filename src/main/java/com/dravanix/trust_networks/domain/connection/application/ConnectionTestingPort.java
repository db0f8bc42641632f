/*
 * Port that tests a connection to a partner URL using the own token, and returns only whether it
 * succeeded.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;

public interface ConnectionTestingPort {

	boolean testConnectionToPartner(PartnerUrl partnerUrl, OpaqueToken ownToken);

}
