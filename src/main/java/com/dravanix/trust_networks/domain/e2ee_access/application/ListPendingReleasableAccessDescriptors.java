/*
 * Returns the remote pending access descriptors whose releasing user is the given uuid, straight
 * from RemotePendingAccessDescriptorRepository.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.RemotePendingAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.RemotePendingAccessDescriptor;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Lists the pending releasable access descriptors of a releasing user.
 */
@Service
@AllArgsConstructor
@Log4j2
public class ListPendingReleasableAccessDescriptors {

    private final RemotePendingAccessDescriptorRepository repository;

    /**
     * Lists all pending descriptors for the given sending user.
     *
     * @param senderUserUuid the sending user uuid
     * @return list of pending descriptors
     */
    public List<RemotePendingAccessDescriptor> listPendingReleasableAccessDescriptorsForSender(UUID senderUserUuid) {
        // No status filter is applied here; the result is exactly what findAllByReleasingUserUuid
        // returns.
        List<RemotePendingAccessDescriptor> descriptors = this.repository
                .findAllByReleasingUserUuid(senderUserUuid);

        // An empty result is not an error: it is only logged at debug level and returned as the
        // empty list.
        if (descriptors.isEmpty()) {
            log.debug("No pending releasable access descriptors found for sender: {}", senderUserUuid);
        }

        return descriptors;
    }
}
