/*
 * Tells each partner a withdrawn share was forwarded to: one DeliveryWithdrawn peer event per
 * partner server the share's recipients were forwarded to. Runs in the withdrawal itself, before
 * the share's deliveries are gone.
 */
package com.dravanix.trust_networks.domain.peer_event.application.outbound;

import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.IsForwardedToRecipient;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.forwarding.application.PartnerServerConnectorLoader;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.user.model.PeerUser;
import com.dravanix.trust_networks.forwarding.event.DeliveryShareWithdrawnEvent;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;
import com.dravanix.trust_networks.peer_event.PeerEventPublisher;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Synchronous Spring listener that fans a withdrawal out to partners. It loads the share's
 * delivery data and keeps only recipients reported as forwarded. It maps each recipient to its
 * domain, then to a partner connector, then to that partner's user id. Finally it publishes one
 * peer event per distinct user, all with the event's time.
 */
@Component
@RequiredArgsConstructor
public class DeliveryShareWithdrawnListener {

    private final DeliveryDataPort deliveryDataPort;
    private final IsForwardedToRecipient isForwardedToRecipient;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final PeerUsers peerUsers;
    private final PeerEventPublisher peerEventPublisher;
    private final PeerConfiguration peerConfiguration;

    @EventListener
    public void onWithdrawn(DeliveryShareWithdrawnEvent event) {
        // Built once and shared by every publish. It carries the share uuid and this server's base
        // URL.
        var payload = new PeerEventPayload.DeliveryWithdrawn(event.getDeliveryShareUuid(), peerConfiguration.getBaseUrl());
        // Items drop out silently at several steps: addresses with no valid domain (a failed
        // Either streams as empty), domains with no connector, and peers with no user. distinct
        // runs on the user ids, so a partner reached through several recipients or domains gets
        // exactly one event.
        deliveryDataPort.loadDeliveryData(event.getDeliveryShareUuid()).stream()
                .flatMap(share -> share.recipients().stream()
                        .filter(recipient -> isForwardedToRecipient.isForwardedToRecipient(share.messageUuid(), recipient, null)))
                .flatMap(recipient -> ForwardEmailDomainName.fromFullEmail(recipient).toJavaStream())
                .flatMap(domain -> partnerServerConnectorLoader.findByEmailDomain(domain).stream())
                .flatMap(connector -> partnerUser(connector).stream())
                .distinct()
                .forEach(user -> peerEventPublisher.publishEvent(user, event.getWhen(), payload));
    }

    /**
     * A connection-based partner maps straight to its connection user's id. A peer-based partner
     * is looked up in PeerUsers and gives empty when it has no user.
     */
    private Optional<UUID> partnerUser(PartnerServerConnector connector) {
        // The switch has no default. The compiler accepts that only because these two cases cover
        // every permitted PartnerServerConnector type, so adding a new kind breaks compilation
        // here.
        return switch (connector) {
            case PartnerServerConnector.ConnectionBased connection ->
                    Optional.of(connection.getEstablishedConnection().getConnectionUserId().getId());
            case PartnerServerConnector.PeerBased peer ->
                    peerUsers.findByPeerId(peer.getPeerId()).map(PeerUser::getUserId).map(userId -> userId.getId());
        };
    }
}
