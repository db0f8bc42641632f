package com.dravanix.secumails.domain.delivery.infrastructure;

import com.dravanix.exception.ExternalUsersHaveNoSecuPassSetException;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Entry point for the receive side of a delivery originating from a partner.
 */
public interface ReceiveDeliveryFromPartner {

    /**
     * Creates the delivery in the receiver's local namespace.
     */
    DeliveryShareDTO createDeliveryFromPartner(PartnerDeliveryShareDTO partnerDeliveryShareDTO) throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException, ExternalUsersHaveNoSecuPassSetException;

    /**
     * Sends the delivery in the receiver's local namespace.
     * {@code suppressNotification} skips the recipient notification; {@code sendingPeerUuid} is the sending peer, if any.
     *
     * @throws RecipientNotFoundException              if one or more recipients are not found
     * @throws RecipientNotAllowedException            if a recipient is not allowed
     * @throws ExternalUsersHaveNoSecuPassSetException if one or more recipients have no secuPass set
     */
    Optional<List<RecipientDeliveryDTO>> sendDeliveryFromPartner(String deliveryShareUuid, boolean suppressNotification, UUID sendingPeerUuid, List<SenderDeliveryDTO> senders) throws RecipientNotFoundException, RecipientNotAllowedException, ExternalUsersHaveNoSecuPassSetException;

    /**
     * Returns recipients who already received a delivery for any of the supplied senders.
     *
     * @param deliveryShareUuid share whose deliveries are checked
     * @param deliverySenderDTO senders
     * @return List of RecipientDeliveryDTO that already exists
     */
    List<RecipientDeliveryDTO> findAlreadySentDeliveries(String deliveryShareUuid, List<SenderDeliveryDTO> deliverySenderDTO);
}
