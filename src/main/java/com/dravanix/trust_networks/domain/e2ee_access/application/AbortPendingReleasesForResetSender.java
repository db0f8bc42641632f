/*
 * Stops further delivery of releasable access descriptors for a set of accessibles whose sender
 * reset their secure pass, and drops the stored origin mappings of those accessibles. The public
 * abort method runs two independent steps over the same uuid collection. First it asks the origin
 * repository to forget the mappings. Then it loads every descriptor still in PENDING or FAILED
 * status for those accessibles and writes back the copy built by senderSecuPassReset. Both counts
 * are returned together in AbortResult.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.AccessibleOriginRepository;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.ReleasableAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Aborts pending releases after a sender's secure-pass reset.
 * <p>
 * Forgets the accessible origin mappings of the given accessibles and marks all descriptors that
 * could still be sent (PENDING or FAILED) via
 * {@link ReleasableAccessDescriptor#senderSecuPassReset(ReleasableAccessDescriptor)}.
 */
@Service
@AllArgsConstructor
public class AbortPendingReleasesForResetSender {

    // Only descriptors that may still be sent are affected.
    private static final List<ReleasableAccessDescriptorStatus> STILL_SENDABLE = List.of(
            ReleasableAccessDescriptorStatus.PENDING,
            ReleasableAccessDescriptorStatus.FAILED);

    private final ReleasableAccessDescriptorRepository releasableAccessDescriptorRepository;
    private final AccessibleOriginRepository accessibleOriginRepository;

    /**
     * Forgets the origin mappings of the given accessibles and stops sending their releasable
     * access descriptors.
     *
     * @param accessibleUuids the accessible uuids produced by the resetting sender
     * @return how many releasables were stopped and origin mappings forgotten
     */
    public AbortResult abort(Collection<UUID> accessibleUuids) {
        // The two steps do not read each other's results; the origin step runs first, so if the
        // descriptor step throws, the forget call has already been made.
        int forgottenOrigins = this.accessibleOriginRepository.forget(accessibleUuids);
        int stoppedReleasables = this.stopSendingReleasables(accessibleUuids);

        return new AbortResult(stoppedReleasables, forgottenOrigins);
    }

    private int stopSendingReleasables(Collection<UUID> accessibleUuids) {
        List<ReleasableAccessDescriptor> orphaned = this.releasableAccessDescriptorRepository
                .findByStatusInAndAccessibleUuidIn(STILL_SENDABLE, accessibleUuids);

        // Each descriptor is written back with its own repository call; an exception stops the
        // loop and leaves the remaining descriptors untouched.
        orphaned.forEach(descriptor -> this.releasableAccessDescriptorRepository
                .update(ReleasableAccessDescriptor.senderSecuPassReset(descriptor)));

        // Counts what the query found, since update results are not checked; an empty input or no
        // match yields 0.
        return orphaned.size();
    }

    public record AbortResult(int releasablesStopped, int originMappingsForgotten) {
    }
}
