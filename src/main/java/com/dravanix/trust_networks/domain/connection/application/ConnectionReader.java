/*
 * Read-only lookup port for connections, with Spring Data paging for listing. Each single lookup
 * returns an empty Optional when nothing matches.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ConnectionReader {

	Page<Connection> findAll(Pageable pageable);

	/**
	 * The services shown turn an empty result here into NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID.
	 */
	Optional<Connection> findByConnectionId(ConnectionId connectionId);

	Optional<Connection> findByOwnToken(OpaqueToken ownToken);

	Optional<Connection> findByEmailDomain(ForwardEmailDomainName forwardEmailDomainName);

	Optional<Connection> findByPartnerUrl(PartnerUrl partnerUrl);

	boolean isEmailDomainInTrustNetwork(ForwardEmailDomainName forwardEmailDomainName);

}
