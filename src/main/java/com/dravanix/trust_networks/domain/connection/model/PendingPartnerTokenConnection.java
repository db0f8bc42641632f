/*
 * Holds a connection that knows its own token but still lacks the partner's token and has no
 * connection user yet. The factory always sets connectionUserId to null. The only transition asks
 * a user-creation service for a user built from partnerUrl. It then returns an event carrying
 * connectionId, the partner token and the new user's id. The instance itself stays unchanged, and
 * the returned event is the method's only output.
 */
package com.dravanix.trust_networks.domain.connection.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerTokenAddedAndConnectionUserCreated;
import com.dravanix.trust_networks.domain.user.application.CreateConnectionUserService;
import com.dravanix.trust_networks.domain.user.model.ConnectionUser;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Represents a connection that is awaiting the partner's token.
 *
 * <p>A {@link PartnerTokenAddedAndConnectionUserCreated} object can be created via
 * the {@link #addPartnerTokenAndCreateConnectionUser(OpaqueToken, CreateConnectionUserService)} method.</p>
 */
@Value
@NonFinal
@AllArgsConstructor(access = PRIVATE)
public class PendingPartnerTokenConnection implements Connection {
    /**
     * The unique identifier of the connection.
     */
    ConnectionId connectionId;

    /**
     * The user ID of the user who created the connection.
     */
    UserId createdBy;

    /**
     * The partner URL of the connection.
     */
    PartnerUrl partnerUrl;

    /**
     * The opaque token of the connection.
     */
    OpaqueToken ownToken;

    /**
     * The time the connection was created.
     */
    UniformPreciseTime createdAt;

    /**
     * The time the connection was last updated.
     */
    UniformPreciseTime updatedAt;

    /**
     * The user ID of the connection user (this is a link to
     * {@link com.dravanix.trust_networks.domain.user.model.ConnectionUser}).
     */
    @Getter
    UserId connectionUserId;

    /**
     * The set of forward email domain names of the connection.
     */
    Set<ForwardEmailDomainName> forwardEmailDomainNames;

    /**
     * Returns a new {@link PendingPartnerTokenConnection} object.
     *
     * @param connectionId          Unique identifier of the future connection
     * @param createdBy             User ID of the user who created the connection
     * @param partnerUrl            URL of the partner
     * @param ownToken              Own opaque token of the connection
     * @param createdAt             Time the connection was created
     * @param updatedAt             Time the connection was last updated
     * @param forwardEmailDomainNames Set of forward email domain names of the connection
     * @return a new connection object in pending partner token state
     */
    public static PendingPartnerTokenConnection from(ConnectionId connectionId,
                                                     UserId createdBy,
                                                     PartnerUrl partnerUrl,
                                                     OpaqueToken ownToken,
                                                     UniformPreciseTime createdAt,
                                                     UniformPreciseTime updatedAt,
                                                     Set<ForwardEmailDomainName> forwardEmailDomainNames) {
        // connectionUserId is always passed as null here, because a connection user only comes
        // into being through addPartnerTokenAndCreateConnectionUser. Any code that reads
        // getConnectionUserId on an instance built by this factory must expect null.
        return new PendingPartnerTokenConnection(connectionId, createdBy, partnerUrl, ownToken,
                createdAt, updatedAt, null, forwardEmailDomainNames);
    }

    /**
     * Adds the partner token to the connection and creates a connection user.
     *
     * @param partnerToken                  The partner's token
     * @param createConnectionUserService   Service used to create a new connection user
     * @return an event indicating that the partner token has been added and a connection user has been created
     */
    public PartnerTokenAddedAndConnectionUserCreated addPartnerTokenAndCreateConnectionUser(
            OpaqueToken partnerToken,
            CreateConnectionUserService createConnectionUserService) {

        // The user is created from partnerUrl alone, before the event exists, so if the service
        // throws, no event is returned. Nothing here records that a user was already made, so
        // calling this method twice creates two users.
        ConnectionUser connectionUser = createConnectionUserService.createFrom(partnerUrl);

        // The event takes the partner token exactly as passed, without any check, and pairs it
        // with connectionId and the new user's id. ownToken, createdBy, the timestamps and the
        // forward domains are not part of it.
        return PartnerTokenAddedAndConnectionUserCreated.now(
                connectionId,
                partnerToken,
                connectionUser.getId());
    }

}
