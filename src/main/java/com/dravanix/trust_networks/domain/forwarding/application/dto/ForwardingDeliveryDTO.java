/*
 * Read-only snapshot of a delivery share that is being forwarded to a trust network, with its
 * access descriptors and files attached. mapFrom builds it from a DeliveryShareDTO plus separately
 * gathered descriptors and files. mapWithNewRecipientsFrom derives a copy that differs only in its
 * recipient list. Files travel with the object in memory but are left out of JSON output.
 */
package com.dravanix.trust_networks.domain.forwarding.application.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;

import java.util.List;
import java.util.UUID;

public record ForwardingDeliveryDTO(UUID originalUuid,
                                    String subject,
                                    String body,
                                    int securityLevel,
                                    String sender,
                                    List<String> recipients,
                                    Long expirationPeriod,
                                    boolean suppressNotification,
                                    List<ForwardingAccessDescriptorDTO> messageAccessDescriptors,
                                    String passwordHash,
                                    @JsonIgnore List<ForwardingFileDTO> files) {
    /**
     * Copies every share field across in constructor order, and the share's id becomes
     * originalUuid. The descriptor and file lists are stored as given, not copied.
     */
    public static ForwardingDeliveryDTO mapFrom(DeliveryShareDTO deliveryShareDTO,
                                                List<ForwardingAccessDescriptorDTO> accessDescriptor,
                                                List<ForwardingFileDTO> files) {
        return new ForwardingDeliveryDTO(deliveryShareDTO.id(),
                deliveryShareDTO.subject(),
                deliveryShareDTO.body(),
                deliveryShareDTO.securityLevel(),
                deliveryShareDTO.sender(),
                deliveryShareDTO.recipients(),
                deliveryShareDTO.expirationPeriod(),
                deliveryShareDTO.suppressNotification(),
                accessDescriptor,
                deliveryShareDTO.passwordHash(),
                files);
    }

    /**
     * All components except recipients are passed through by reference, so the copy shares the
     * same descriptor and file lists and the same strings as the source. Only the recipient list
     * is swapped in.
     */
    public static ForwardingDeliveryDTO mapWithNewRecipientsFrom(ForwardingDeliveryDTO forwardingDeliveryDTO,
                                                                 List<String> recipients) {
        return new ForwardingDeliveryDTO(forwardingDeliveryDTO.originalUuid,
                forwardingDeliveryDTO.subject,
                forwardingDeliveryDTO.body,
                forwardingDeliveryDTO.securityLevel,
                forwardingDeliveryDTO.sender,
                recipients,
                forwardingDeliveryDTO.expirationPeriod,
                forwardingDeliveryDTO.suppressNotification,
                forwardingDeliveryDTO.messageAccessDescriptors,
                forwardingDeliveryDTO.passwordHash,
                forwardingDeliveryDTO.files);
    }

    @JsonIgnore
    public List<ForwardingFileDTO> files() {
        return this.files;
    }
}
