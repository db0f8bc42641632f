/*
 * Decides, when a message or file is forwarded, whether to record a mapping from the new
 * accessible uuid to the original one, and stores it through AccessibleOriginRepository. Each
 * public method applies a security-level threshold and then checks whether any recipient lacks an
 * access descriptor. The mapping is added only when both checks pass.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.AccessibleOriginRepository;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileRegistrationDTO;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stores mappings from the uuid of a forwarded accessible (message or file) to the uuid of the
 * original accessible, when some recipients have no access descriptor yet.
 */
@Service
@AllArgsConstructor
public class StoreAccessibleOrigin {

    private final AccessibleOriginRepository accessibleOriginRepository;

    public void storeForMessageIfRequired(ForwardingDeliveryDTO message, UUID messageUuid) {
        if (isRequiredToStore(message)) {
            this.accessibleOriginRepository.add(messageUuid, message.originalUuid());
        }
    }

    public void storeForFileIfRequired(
            DeliveryShareDTO deliveryShare,
            UUID fileUuid,
            ForwardingFileRegistrationDTO file) {
        if (isRequiredToStore(deliveryShare, file)) {
            this.accessibleOriginRepository.add(fileUuid, file.originalAccessibleUuid());
        }
    }

    private boolean isRequiredToStore(ForwardingDeliveryDTO message) {
        // Messages below security level 30 never get a mapping, while files use the lower
        // threshold of 20 in isBelowRequiredSecurityLevel.
        if (message.securityLevel() < 30) {
            return false;
        }

        return hasRecipientsWithoutAccessDescriptors(message.recipients(), message.messageAccessDescriptors());
    }

    private boolean isRequiredToStore(DeliveryShareDTO deliveryShare, ForwardingFileRegistrationDTO file) {
        if (isBelowRequiredSecurityLevel(deliveryShare.securityLevel())) {
            return false;
        }

        return hasRecipientsWithoutAccessDescriptors(deliveryShare.recipients(), file.accessDescriptors());
    }

    private boolean isBelowRequiredSecurityLevel(int securityLevel) {
        return securityLevel < 20;
    }

    /**
     * No recipients means nothing to map and yields false, while recipients with no descriptors at
     * all yield true. Otherwise the result is true if any recipient string has no descriptor whose
     * userEmail is equal to it, compared exactly with Objects.equals. Example: recipients [a, b]
     * with a descriptor only for a give true because b has none.
     */
    private boolean hasRecipientsWithoutAccessDescriptors(List<String> recipients, List<ForwardingAccessDescriptorDTO> accessDescriptors) {
        if (recipients == null || recipients.isEmpty()) {
            return false;
        }

        if (accessDescriptors == null || accessDescriptors.isEmpty()) {
            return true;
        }

        // Each recipient scans the whole descriptor list, so the cost grows with recipients times
        // descriptors.
        return recipients.stream().anyMatch(s -> accessDescriptors.stream().noneMatch(dto -> Objects.equals(dto.userEmail(), s)));
    }
}
