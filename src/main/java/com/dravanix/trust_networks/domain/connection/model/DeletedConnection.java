/*
 * A connection as it was when its row was deleted; only reported, never stored.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Immutable snapshot of a connection's fields, built only through from. As a Connection it
 * inherits the add and delete defaults, which still only produce events.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletedConnection implements Connection {
    ConnectionId connectionId;
    UserId createdBy;
    PartnerUrl partnerUrl;
    OpaqueToken ownToken;
    UniformPreciseTime createdAt;
    UniformPreciseTime updatedAt;
    /**
     * Stored as the reference passed to from, not copied, unlike the set in Capabilities.from.
     */
    Set<ForwardEmailDomainName> forwardEmailDomainNames;

    public static DeletedConnection from(final ConnectionId connectionId, final UserId createdBy,
            final PartnerUrl partnerUrl, final OpaqueToken ownToken, final UniformPreciseTime createdAt,
            final UniformPreciseTime updatedAt, final Set<ForwardEmailDomainName> forwardEmailDomainNames) {
        return new DeletedConnection(connectionId, createdBy, partnerUrl, ownToken, createdAt, updatedAt,
                forwardEmailDomainNames);
    }
}
