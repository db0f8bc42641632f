package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;

/**
 * Secondary port for forwarding operations to partner servers.
 * This interface represents the outbound communication channel for forwarding
 * deliveries and files to partner servers.
 */
public interface ForwardingTarget {

    /**
     * Registers an encrypted delivery on the forwarding target partner server
     * without sending the delivery payload.
     *
     * @param deliveryDto the forwarding delivery DTO containing encrypted delivery data
     * @return an Either containing the ForwardingError or the ForwardedDelivery after registration
     */
    Either<ForwardingError, ForwardedDelivery> registerDelivery(ForwardingDeliveryDTO deliveryDto);

    /**
     * Sends an encrypted delivery to the forwarding target partner server.
     *
     * @param forwardedDelivery forwarded delivery registration result
     * @param newCreated        whether the delivery is newly created
     * @param senderDeliveries  list of sender deliveries to forward
     * @return an Either containing the ForwardingError or the ForwardedDelivery after send
     */
    Either<ForwardingError, ForwardedDelivery> sendDelivery(
        ForwardedDelivery forwardedDelivery,
        boolean newCreated,
        List<SenderDeliveryDTO> senderDeliveries
);

    /**
     * Sends an encrypted file to the forwarding target partner server.
     *
     * @param deliveryUuid      the forwarded delivery UUID (on the partner server)
     * @param forwardingFileDto the forwarding file data including metadata
     * @return an Either containing the ForwardingError or Boolean on success
     */
    Either<ForwardingError, Boolean> sendDeliveryFile(UUID deliveryUuid, ForwardingFileDTO forwardingFileDto);

    /**
     * Requests a public key for a user by their email address from the forwarding target partner server.
     *
     * @param emailAddress the email address of the user
     * @return an Either containing the ForwardingError or PublicKeyInformationBuilder with user information and public key(s)
     */
    Either<ForwardingError, PublicKeyInformation.PublicKeyInformationBuilder> requestPublicKeyForUser(String emailAddress);

    /**
     * Registers access for a recipient on a file/delivery on the partner server.
     *
     * @param accessibleUuidValue the UUID value of the file or delivery to access
     * @param emailAddress        the email address of the recipient
     * @param encryptedAccessKey  the encrypted access key for decryption
     * @param publicKeyHash       the hash of the recipient's public key used
     * @return an Either containing the ForwardingError or Void on success
     */
    Either<ForwardingError, Void> registerAccessDescriptor(
            UUID accessibleUuidValue,
            String emailAddress,
            String encryptedAccessKey,
            String publicKeyHash
    );
}
