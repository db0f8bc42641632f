/*
 * Immutable record of one access to be released to a user's public key, tracking its delivery
 * status and how many sends were tried. The static helpers never change the given instance; each
 * returns a copy with a new status and a refreshed updatedAt. Where a send was tried, the copy
 * also has an attempt count raised by one.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.Objects;
import java.util.UUID;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class ReleasableAccessDescriptor {
    long id;
    ReleasableAccessDescriptorStatus status;
    UUID accessibleUuid;
    UUID originalAccessibleUuid;
    UUID userUuid;
    UUID senderUserUuid;
    String owningUserEmail;
    String publicKey;
    String publicKeyHash;
    int attempts;

    UniformPreciseTime createdAt;
    UniformPreciseTime updatedAt;

    /**
     * Identity is the id alone, so two snapshots of one descriptor with different status or
     * attempts are equal and replace each other in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ReleasableAccessDescriptor releasable = (ReleasableAccessDescriptor) o;
        return id == releasable.id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * A successful send still counts as an attempt, so attempts rises by one just as in failed.
     */
    public static ReleasableAccessDescriptor sent(ReleasableAccessDescriptor descriptor) {
        return new ReleasableAccessDescriptor(
            descriptor.id,
            ReleasableAccessDescriptorStatus.SENT,
            descriptor.accessibleUuid,
            descriptor.originalAccessibleUuid,
            descriptor.userUuid,
            descriptor.senderUserUuid,
            descriptor.owningUserEmail,
            descriptor.publicKey,
            descriptor.publicKeyHash,
            descriptor.attempts + 1,
            descriptor.createdAt,
            UniformPreciseTime.now()
        );
    }

    /**
     * Only status and updatedAt change; attempts is kept, since no send was made.
     */
    public static ReleasableAccessDescriptor senderSecuPassReset(ReleasableAccessDescriptor descriptor) {
        return new ReleasableAccessDescriptor(
            descriptor.id,
            ReleasableAccessDescriptorStatus.SENDER_SECUPASS_RESET,
            descriptor.accessibleUuid,
            descriptor.originalAccessibleUuid,
            descriptor.userUuid,
            descriptor.senderUserUuid,
            descriptor.owningUserEmail,
            descriptor.publicKey,
            descriptor.publicKeyHash,
            descriptor.attempts,
            descriptor.createdAt,
            UniformPreciseTime.now()
        );
    }

    /**
     * Example: attempts 1 gives FAILED with attempts 2; the next failure sees 2 and gives
     * FAILED_PERMANENTLY with attempts 3. The new status is not checked against allowsTransitionTo
     * here.
     */
    public static ReleasableAccessDescriptor failed(ReleasableAccessDescriptor descriptor) {
        // After two earlier attempts a further failure is final
        var status = descriptor.attempts >= 2
            ? ReleasableAccessDescriptorStatus.FAILED_PERMANENTLY
            : ReleasableAccessDescriptorStatus.FAILED;

        return new ReleasableAccessDescriptor(
            descriptor.id,
            status,
            descriptor.accessibleUuid,
            descriptor.originalAccessibleUuid,
            descriptor.userUuid,
            descriptor.senderUserUuid,
            descriptor.owningUserEmail,
            descriptor.publicKey,
            descriptor.publicKeyHash,
            descriptor.attempts + 1,
            descriptor.createdAt,
            UniformPreciseTime.now()
        );
    }
}
