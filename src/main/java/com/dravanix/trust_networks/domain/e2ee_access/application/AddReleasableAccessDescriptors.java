/*
 * Turns a user's access-descriptors-created event into stored releasable descriptors and
 * immediately tries to deliver them. For each descriptor in the event, the origin repository is
 * asked for the original accessible proxy uuid, and only descriptors with an origin are stored.
 * Each is stored as PENDING, combining its own fields with the event's user uuid, owning email,
 * public key, key hash and timestamp. Everything stored in this call is then handed to
 * SendReleasableAccessDescriptors.sendAll, which records the send outcome on each descriptor.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.AccessibleOriginRepository;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.ReleasableAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;
import com.dravanix.user.domain.user.model.UserReleasableAccessDescriptorsCreated;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Handler to accept {@link UserReleasableAccessDescriptorsCreated} events.
 */
@Service
@AllArgsConstructor
@Log4j2
public class AddReleasableAccessDescriptors {

    private final ReleasableAccessDescriptorRepository releasableAccessDescriptorRepository;
    private final AccessibleOriginRepository accessibleOriginRepository;
    private final SendReleasableAccessDescriptors sendReleasableAccessDescriptors;

    public void addReleasableAccessDescriptors(UserReleasableAccessDescriptorsCreated event) {
        log.info("AccessDescriptors created event received for user {}", event.userUuid());
        // Collects only the instances returned by the repository add, so sendAll works on what was
        // actually stored.
        List<ReleasableAccessDescriptor> added = new ArrayList<>();
        for (var descriptor : event.accessDescriptors()) {
            // We need to map the accessible uuid from a previous partner to the accessible uuid of
            // the original sender.
            // We commit descriptors for this process only if origin is found.
            Optional<UUID> originalAccessibleProxyUuid = this.accessibleOriginRepository
                    .getOriginalAccessibleProxyUuid(descriptor.accessibleUuid());

            // Descriptors without an origin mapping are skipped without any log entry and never
            // stored.
            if (originalAccessibleProxyUuid.isPresent()) {
                log.info("Storing ReleasableAccessDescriptor for accessible uuid {} from sender {}",
                        descriptor.accessibleUuid(), descriptor.senderUserUuid());
                try {
                    // The event time is used for both time arguments, and the resolved origin uuid
                    // goes in beside the accessible's own uuid.
                    added.add(this.releasableAccessDescriptorRepository.add(new ReleasableAccessDescriptor(
                            0L,
                            ReleasableAccessDescriptorStatus.PENDING,
                            descriptor.accessibleUuid(),
                            originalAccessibleProxyUuid.get(),
                            event.userUuid(),
                            descriptor.senderUserUuid(),
                            event.owningUserEmail(),
                            event.publicKey(),
                            event.publicKeyHash(),
                            0,
                            event.getWhen(),
                            event.getWhen())));
                } catch (Exception e) {
                    // A failure on one descriptor is logged and swallowed, so the loop continues
                    // and the descriptors stored successfully are still sent.
                    log.error("Failed to process releasable access descriptor for {} from {}",
                            descriptor.accessibleUuid(), descriptor.senderUserUuid(), e);
                }
            }
        }
        // Immediately attempt to send the newly added descriptors; failed ones are retried later.
        this.sendReleasableAccessDescriptors.sendAll(added);
    }
}
