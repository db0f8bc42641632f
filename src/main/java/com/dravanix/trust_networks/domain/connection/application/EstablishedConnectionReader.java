/*
 * Read access restricted to established connections: paged listing, lookup by forward email domain
 * or by the connection's user id, and an existence check.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface EstablishedConnectionReader {
    Page<EstablishedConnection> findAll(Pageable pageable);

    Optional<EstablishedConnection> findByEmailDomain(ForwardEmailDomainName serializedEmailDomain);

    Optional<EstablishedConnection> findByConnectionUserId(UserId userId);

    /**
     * Answers whether at least one established connection exists, without loading any page of
     * them.
     */
    boolean hasAnyEstablishedConnections();
}
