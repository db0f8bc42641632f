/*
 * Gathers three facts about a UUID, two from delivery data and one from the forwarding file
 * loader, and hands them to AccessibleUuidValidator. The validator alone decides whether the UUID
 * is a valid forwarding accessible UUID or returns a ForwardingError.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.trust_networks.domain.forwarding.model.AccessibleUuid;
import com.dravanix.trust_networks.domain.forwarding.model.AccessibleUuidValidator;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AccessibleUuidValidationService {
    private final AccessibleUuidValidator accessibleUuidValidator;
    private final DeliveryDataPort deliveryDataPort;
    private final ForwardingFileLoader forwardingFileLoader;

    /**
     * All three lookups always run before validation, so each call costs three queries regardless
     * of which result the validator ends up using.
     */
    public Either<ForwardingError, AccessibleUuid> getValidForwardingAccessibleUuid(UUID accessibleUuid) {
        boolean hasOwnerDelivery = deliveryDataPort.isDeliveryShareExists(accessibleUuid);
        boolean hasOwnerFile = forwardingFileLoader.isFileExists(accessibleUuid);
        Optional<String> deliveryShareForMessage = deliveryDataPort
                .getDeliveryShareForMessageUuid(accessibleUuid);

        return accessibleUuidValidator.validate(
                accessibleUuid,
                hasOwnerDelivery,
                hasOwnerFile,
                deliveryShareForMessage
        );
    }
}
