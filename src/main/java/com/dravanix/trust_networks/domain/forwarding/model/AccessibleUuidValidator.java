/*
 * Picks which UUID a recipient access refers to. It prefers the UUID received in the headers when
 * a local delivery share or file matches it, and otherwise falls back to the delivery share UUID
 * carried in the message. It returns a vavr Either so that a missing UUID becomes an error value
 * rather than an exception.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;

import io.vavr.control.Either;
import io.vavr.control.Try;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Service for validating the accessible UUID from an access message.
 * Determines the accessible UUID based on existing data stores.
 */
@Service
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class AccessibleUuidValidator {

    /**
     * Validates and extracts the accessible UUID from an access message.
     *
     * @param accessibleUuid                the UUID received in the message headers
     * @param deliveryShareExists           whether a delivery share exists for the received UUID
     * @param fileExists                    whether a file exists for the received UUID
     * @param deliveryShareUuidFromMessage  the optional delivery share UUID from the message
     * @return Either error or the validated AccessibleUuid
     */
    public Either<ForwardingError, AccessibleUuid> validate(
            UUID accessibleUuid,
            boolean deliveryShareExists,
            boolean fileExists,
            Optional<String> deliveryShareUuidFromMessage
    ) {
        // Either flag is enough to accept the received UUID, and the message UUID is then ignored.
        // When both flags are false, the received UUID is never used. A present message string is
        // parsed as a UUID, and a malformed string is treated like a missing one. An empty Optional
        // gives Left INVALID_ACCESSIBLE_UUID.
        if (deliveryShareExists || fileExists) {
            // The received UUID corresponds to a local entity
            return Result.success(AccessibleUuid.from(accessibleUuid));
        }

        // Fall back to the UUID carried in the message
        return deliveryShareUuidFromMessage
                .flatMap(uuidStr -> Try.of(() -> UUID.fromString(uuidStr)).toJavaOptional())
                .map(uuid -> Result.<ForwardingError, AccessibleUuid>success(
                        AccessibleUuid.from(uuid)))
                .orElseGet(() -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_ACCESSIBLE_UUID)));
    }

}
