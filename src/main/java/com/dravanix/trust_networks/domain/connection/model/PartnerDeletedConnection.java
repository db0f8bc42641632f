/*
 * Represents a connection whose partner side was deleted: it keeps its own token, partner URL and
 * forwarding domains but holds no partner token, connection user or partner capabilities. Its only
 * behaviour is to produce the event that reestablishes it, creating a fresh connection user for
 * the partner URL along the way. The object itself is never modified, so turning it back into a
 * working connection depends on that event being applied.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerTokenAddedAndConnectionUserCreated;
import com.dravanix.trust_networks.domain.user.application.CreateConnectionUserService;
import com.dravanix.trust_networks.domain.user.model.ConnectionUser;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode
@ToString
public class PartnerDeletedConnection implements Connection {
    private final ConnectionId connectionId;
    private final UserId createdBy;
    private final PartnerUrl partnerUrl;
    private final OpaqueToken ownToken;
    private final UniformPreciseTime createdAt;
    private final UniformPreciseTime updatedAt;
    private final Set<ForwardEmailDomainName> forwardEmailDomainNames;

    /**
     * The only way to build an instance, since the generated constructor is private; arguments are
     * stored unchanged.
     */
    public static PartnerDeletedConnection from(final ConnectionId connectionId, final UserId createdBy,
            final PartnerUrl partnerUrl, final OpaqueToken ownToken, final UniformPreciseTime createdAt,
            final UniformPreciseTime updatedAt, final Set<ForwardEmailDomainName> forwardEmailDomainNames) {
        return new PartnerDeletedConnection(connectionId, createdBy, partnerUrl, ownToken, createdAt, updatedAt,
                forwardEmailDomainNames);
    }

    /**
     * Reestablishes the connection with a new partner token and creates a connection user for the partner.
     *
     * @param partnerEventToken the new token of the partner
     * @param createConnectionUserService creates the connection user for the partner URL
     * @return the event describing the added token and the created connection user
     */
    public PartnerTokenAddedAndConnectionUserCreated reestablishConnectionWithPartnerToken(
            final OpaqueToken partnerEventToken,
            final CreateConnectionUserService createConnectionUserService) {
        // The user is created before the event exists, so this side effect has already happened
        // even if the event is later discarded.
        final ConnectionUser connectionUser = createConnectionUserService.createFrom(partnerUrl);
        return PartnerTokenAddedAndConnectionUserCreated
                .now(connectionId, partnerEventToken, connectionUser.getId());
    }

}
