/*
 * Deliveries of shares in DELIVERY: on the sending side the forwarded deliveries that stand for a
 * partner server's copy (and the partner's answer), on the receiving side the share a partner
 * registers and the deliveries made when the partner sends it. Received deliveries link every file
 * of the share through NODE_DELIVERY.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.secumails.domain.delivery.infrastructure.CreateForwardedDelivery;
import com.dravanix.secumails.domain.delivery.infrastructure.CreateForwardedDeliveryForPastSend;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.IsForwardedToRecipient;
import com.dravanix.secumails.domain.delivery.infrastructure.PartnerDeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveDeliveryFromPartner;
import com.dravanix.secumails.domain.delivery.infrastructure.RecipientDeliveryDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.NodeJpaRepository;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;
import com.dravanix.user.domain.policy.model.RecipientPolicyChecker;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class DeliveryForwardingService implements ReceiveDeliveryFromPartner, CreateForwardedDelivery,
        CreateForwardedDeliveryForPastSend, IsForwardedToRecipient {

    /**
     * Used only by createForPastSend to find the outgoing share by its uuid; a missing share gives
     * an empty Optional.
     */
    private final MessageJpaRepository messages;
    private final DeliveryJpaRepository deliveries;
    /**
     * Supplies the share's files in id order; every received delivery is added to each file's
     * deliveries.
     */
    private final NodeJpaRepository nodes;
    private final DeliveryShareService deliveryShareService;
    private final SecutransferUsers secutransferUsers;
    /**
     * Consulted once per send with all recipients together, before any delivery is made.
     */
    private final RecipientPolicyChecker recipientPolicyChecker;

    /** Registers the partner's share here, owned by the partner's user. */
    @Override
    public DeliveryShareDTO createDeliveryFromPartner(PartnerDeliveryShareDTO share)
            throws NoRecipientsForShareAvailableException {
        // A null recipient list becomes empty text, so recipientsOf and newMessage never receive
        // null.
        var recipients = share.recipients() == null ? "" : share.recipients();
        // The share is refused before any message is created when the recipient text yields no
        // recipient.
        if (DeliveryShareService.recipientsOf(recipients).isEmpty()) {
            throw new NoRecipientsForShareAvailableException();
        }
        // An expiration period of 0 days is passed as null instead of 0L; any other value is
        // widened, e.g. 7 becomes 7L.
        var message = deliveryShareService.newMessage(share.sender(), share.subject(), share.message(),
                share.securityLevel(), recipients,
                share.expirationPeriodDays() == 0 ? null : (long) share.expirationPeriodDays(),
                share.passwordHash(), share.suppressNotification());
        // Links the local message to the partner system's own share uuid.
        message.setSourceShareUuid(share.sourceSystemShareUuid());
        return DeliveryShareService.toDto(message);
    }

    /**
     * Makes one delivery per recipient of the share, each carrying all its files. A share already
     * sent is refused, and so is a recipient without a user here or one that the recipient policy does not
     * allow the share's owner.
     */
    @Override
    public Optional<List<RecipientDeliveryDTO>> sendDeliveryFromPartner(String deliveryShareUuid,
            boolean suppressNotification, @Nullable UUID sendingPeerUuid, List<SenderDeliveryDTO> senders)
            throws RecipientNotFoundException, RecipientNotAllowedException {
        var message = deliveryShareService.message(deliveryShareUuid);
        // Only non-forwarded deliveries count as a send. Forwarded ones, made by createForPeer,
        // createOverConnection or createForPastSend, do not block it.
        if (!deliveries.findByMessageAndForwardedFalse(message).isEmpty()) {
            // Unchecked and not declared; thrown before anything is changed.
            throw new IllegalStateException("Delivery share " + deliveryShareUuid + " was already sent");
        }
        // The owner uuid is stored as text and parsed here; malformed text throws
        // IllegalArgumentException. A single disallowed recipient refuses the whole send before
        // any delivery exists.
        if (!recipientPolicyChecker.findDisallowedRecipients(SecutransferUserId.from(UUID.fromString(message.getOwnerUuid())),
                DeliveryShareService.recipientsOf(message.getRecipients())).isEmpty()) {
            throw new RecipientNotAllowedException();
        }
        // Replaces the flag given when the share was registered with the one given at send time.
        message.setSuppressNotification(suppressNotification);
        var files = nodes.findByMessageOrderById(message);
        var result = new ArrayList<RecipientDeliveryDTO>();
        for (var recipient : DeliveryShareService.recipientsOf(message.getRecipients())) {
            // A recipient counts as found only if the text parses as an e-mail and a user with
            // that address exists. The check runs per recipient as the loop reaches it, and the
            // exception ends the loop.
            if (SecutransferUserEmail.from(recipient).toJavaOptional().flatMap(secutransferUsers::findBy).isEmpty()) {
                throw new RecipientNotFoundException();
            }
            // Received deliveries are not forwarded. They record the sending peer when one is
            // given, and the current epoch milliseconds as creation time.
            var delivery = newDelivery(message, recipient, false, sendingPeerUuid, System.currentTimeMillis());
            // Finds this recipient's sender delivery by e-mail, ignoring case. With several
            // matches the first wins; with none, the sender delivery uuid stays unset. The stored
            // uuid is what findAlreadySentDeliveries matches on later.
            senders.stream().filter(sender -> recipient.equalsIgnoreCase(sender.recipientEmail())).findFirst()
                    .ifPresent(sender -> delivery.setSenderDeliveryUuid(sender.deliveryUuid().toString()));
            // Adding the delivery to each file's deliveries creates the NODE_DELIVERY links; a
            // share of three files sent to two recipients gives six links.
            files.forEach(file -> file.getDeliveries().add(delivery));
            result.add(new RecipientDeliveryDTO(recipient, UUID.fromString(delivery.getUuid())));
        }
        // The Optional is present on every normal return.
        return Optional.of(result);
    }

    @Override
    @Transactional(readOnly = true)
    public List<RecipientDeliveryDTO> findAlreadySentDeliveries(String deliveryShareUuid,
                                                                List<SenderDeliveryDTO> senders) {
        // Sender delivery uuids as text, the same form sendDeliveryFromPartner stored them in.
        var senderDeliveryUuids = senders.stream().map(sender -> sender.deliveryUuid().toString()).toList();
        // Answers only this share's deliveries whose stored sender uuid is among those given, each
        // with its recipient and local delivery uuid. Senders that were never matched yield
        // nothing.
        return deliveries.findByMessageAndSenderDeliveryUuidIn(deliveryShareService.message(deliveryShareUuid),
                        senderDeliveryUuids)
                .stream()
                .map(delivery -> new RecipientDeliveryDTO(delivery.getRecipientEmail(),
                        UUID.fromString(delivery.getUuid())))
                .toList();
    }

    @Override
    public UUID createForPeer(UUID remoteDeliveryUuid, String recipientEmail, UUID peerUuid) {
        // The remote delivery uuid is used as the share uuid to find the message. A later call for
        // the same recipient returns the existing forwarded delivery, whatever peer that delivery
        // holds.
        return forwarded(deliveryShareService.message(remoteDeliveryUuid.toString()), recipientEmail, peerUuid,
                System.currentTimeMillis());
    }

    @Override
    public UUID createOverConnection(UUID remoteDeliveryUuid, String recipientEmail) {
        // A delivery made here has no peer, so isForwardedToRecipient finds it only when asked
        // with a null peer.
        return forwarded(deliveryShareService.message(remoteDeliveryUuid.toString()), recipientEmail, null,
                System.currentTimeMillis());
    }

    @Override
    public void recordPartnerAnswer(UUID localDeliveryUuid, UUID partnerDeliveryUuid) {
        // Throws IllegalStateException when no delivery has this uuid. Otherwise marks the
        // partner's answer and stores the partner's delivery uuid as text.
        var delivery = delivery(localDeliveryUuid);
        delivery.setPartnerAnswered(true);
        delivery.setPartnerDeliveryUuid(partnerDeliveryUuid.toString());
    }

    @Override
    public void recordPartnerAnswerWithoutDelivery(UUID localDeliveryUuid) {
        // Only the answered flag is set; any partner delivery uuid already stored stays as it was.
        delivery(localDeliveryUuid).setPartnerAnswered(true);
    }

    @Override
    public Optional<UUID> createForPastSend(UUID outgoingDeliveryUuid, String contactEmail, long sentAt) {
        // Uses the given send time instead of the current time. If a forwarded delivery for the
        // contact already exists, it is returned as is and keeps its earlier time.
        return messages.findByShareUuid(outgoingDeliveryUuid.toString())
                .map(message -> forwarded(message, contactEmail, null, sentAt));
    }

    /**
     * Matches the recipient ignoring case. A null peer accepts a delivery from any peer; a given
     * peer must equal the stored one, so a delivery stored without a peer never matches it. An
     * unknown message answers false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isForwardedToRecipient(UUID messageUuid, String recipientEmail, @Nullable UUID peerUuid) {
        // partners report the original accessible: the share (its id) or one of its files
        return deliveryShareService.messageOf(messageUuid.toString())
                .flatMap(message -> deliveries
                        .findFirstByMessageAndForwardedTrueAndRecipientEmailIgnoreCase(message, recipientEmail))
                .filter(delivery -> peerUuid == null || peerUuid.toString().equals(delivery.getPeerUuid()))
                .isPresent();
    }

    /** The recipient's forwarded delivery of the message, made when there is none yet. */
    private UUID forwarded(MessageDatabaseEntity message, String recipientEmail, @Nullable UUID peerUuid,
                           long created) {
        // The lookup ignores peer and time, so the first call for a message and recipient fixes
        // both. For example, createForPeer with peer P followed by createOverConnection for the
        // same address returns P's delivery.
        var delivery = deliveries.findFirstByMessageAndForwardedTrueAndRecipientEmailIgnoreCase(message, recipientEmail)
                .orElseGet(() -> newDelivery(message, recipientEmail, true, peerUuid, created));
        return UUID.fromString(delivery.getUuid());
    }

    /**
     * Saves at once and returns the saved entity, so the delivery has its uuid and can be linked
     * to files within the same transaction.
     */
    private DeliveryDatabaseEntity newDelivery(MessageDatabaseEntity message, String recipientEmail,
                                               boolean forwarded, @Nullable UUID peerUuid, long created) {
        var delivery = new DeliveryDatabaseEntity();
        // The delivery's public id is a random UUID kept as text; callers parse it back with
        // UUID.fromString.
        delivery.setUuid(UUID.randomUUID().toString());
        delivery.setMessage(message);
        delivery.setRecipientEmail(recipientEmail);
        delivery.setForwarded(forwarded);
        // Stored as text or null; null is what isForwardedToRecipient treats as no peer.
        delivery.setPeerUuid(peerUuid == null ? null : peerUuid.toString());
        delivery.setCreated(created);
        return deliveries.save(delivery);
    }

    /**
     * Lookup shared by the two answer recorders. A missing delivery raises IllegalStateException,
     * which rolls the transaction back.
     */
    private DeliveryDatabaseEntity delivery(UUID deliveryUuid) {
        return deliveries.findByUuid(deliveryUuid.toString())
                .orElseThrow(() -> new IllegalStateException("No delivery " + deliveryUuid));
    }
}
