/*
 * After a delivery has been forwarded, deletes in one transaction the access descriptors for the
 * forwarded delivery share and for each of its forwarded files.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.trust_networks.domain.forwarding.infrastructure.db.ForwardingAccessDescriptorDatabaseRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardingAccessDescriptorCleanupService {

    private final ForwardingAccessDescriptorDatabaseRepository accessDescriptorRepository;

    @Transactional
    public void cleanupAfterSuccessfulForwarding(UUID forwardedDeliveryShareUuid, List<UUID> forwardedFileUuids) {
        log.info("Starting AccessDescriptor cleanup after successful forwarding - delivery: {}, files: {}",
                forwardedDeliveryShareUuid, forwardedFileUuids);

        // The share UUID goes first, followed by the file UUIDs, so one repository call covers
        // them all: a share with two files deletes by three accessible UUIDs. An empty file list
        // deletes by the share UUID alone, and a null list throws at addAll before any deletion.
        List<UUID> accessibleUuidsToDelete = new ArrayList<>();
        accessibleUuidsToDelete.add(forwardedDeliveryShareUuid);
        accessibleUuidsToDelete.addAll(forwardedFileUuids);

        accessDescriptorRepository.deleteByAccessibleUuids(accessibleUuidsToDelete);
    }
}
