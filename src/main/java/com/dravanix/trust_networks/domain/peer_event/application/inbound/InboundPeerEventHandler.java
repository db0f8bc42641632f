/*
 * Routes one inbound Peer Event to the receiver for its payload type, turning the event's long
 * time into a UniformPreciseTime for that call. Each payload type has exactly one final receiver
 * field, injected through the Lombok-generated constructor, and dispatch keeps no other state. The
 * event id and type field are never read here; only the payload's runtime type picks the receiver.
 */
package com.dravanix.trust_networks.domain.peer_event.application.inbound;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventDto;
import com.dravanix.trust_networks.peer_event.DeliveryConsumedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryDownloadStartedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryDownloadedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryPasswordResetPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.DeliveryWithdrawnPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;
import com.dravanix.trust_networks.peer_event.RecipientNotNotifiedPeerEventReceiver;
import com.dravanix.trust_networks.peer_event.SenderSecuPassResetPeerEventReceiver;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class InboundPeerEventHandler {
    /**
     * Spring supplies these seven receivers through the generated constructor, so each must be
     * resolvable as a bean, one per case in dispatch.
     */
    private final DeliveryDownloadedPeerEventReceiver deliveryDownloadedPeerEventReceiver;
    private final DeliveryConsumedPeerEventReceiver deliveryConsumedPeerEventReceiver;
    private final DeliveryDownloadStartedPeerEventReceiver deliveryDownloadStartedPeerEventReceiver;
    private final DeliveryWithdrawnPeerEventReceiver deliveryWithdrawnPeerEventReceiver;
    private final DeliveryPasswordResetPeerEventReceiver deliveryPasswordResetPeerEventReceiver;
    private final SenderSecuPassResetPeerEventReceiver senderSecuPassResetPeerEventReceiver;
    private final RecipientNotNotifiedPeerEventReceiver recipientNotNotifiedPeerEventReceiver;

    /**
     * The time passed on is the sender-supplied when, converted on each call; nothing is returned
     * and any exception from a receiver reaches the caller.
     */
    public void dispatch(PeerEventDto event) {
        // The switch has no default, so the compiler requires these cases to cover every payload
        // type; a new payload type will not compile until a case is added here, and a null payload
        // throws NullPointerException.
        switch (event.payload()) {
            case PeerEventPayload.DeliveryDownloaded payload ->
                    deliveryDownloadedPeerEventReceiver.onPeerDeliveryDownloaded(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.DeliveryConsumed payload ->
                    deliveryConsumedPeerEventReceiver.onPeerDeliveryConsumed(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.DeliveryDownloadStarted payload ->
                    deliveryDownloadStartedPeerEventReceiver.onPeerDeliveryDownloadStarted(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.DeliveryWithdrawn payload ->
                    deliveryWithdrawnPeerEventReceiver.onPeerDeliveryWithdrawn(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.DeliveryPasswordReset payload ->
                    deliveryPasswordResetPeerEventReceiver.onPeerDeliveryPasswordReset(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.SenderSecuPassReset payload ->
                    senderSecuPassResetPeerEventReceiver.onPeerSenderSecuPassReset(UniformPreciseTime.from(event.when()), payload);
            case PeerEventPayload.RecipientNotNotified payload ->
                    recipientNotNotifiedPeerEventReceiver.onPeerRecipientNotNotified(UniformPreciseTime.from(event.when()), payload);
        }
    }
}
