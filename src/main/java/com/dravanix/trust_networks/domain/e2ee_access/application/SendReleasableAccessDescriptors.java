/*
 * Delivers releasable access descriptors to partner servers and records the outcome of each.
 * sendAll first looks up one partner connector per distinct sender user, then groups the
 * descriptors by sender, owning email, public key and key hash, so each group goes out as a single
 * delivery DTO. For every group, send resolves the connector, builds an E2eeAccessTarget from it
 * and calls sendReleasable. The one result is applied to all descriptors in the group through
 * ReleasableAccessDescriptor.sent or failed, and each resulting copy is written back with update.
 * sendAllPending feeds the same path with descriptors the repository returns as eligible for
 * retry.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.ReleasableAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.E2eeAccessTarget;
import com.dravanix.trust_networks.domain.e2ee_access.model.E2eeAccessTargetFactory;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptor;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableDeliveryDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessDomainError;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessError;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessErrorCode;
import com.dravanix.trust_networks.domain.forwarding.application.PartnerServerConnectorLoader;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.trust_networks.e2ee_access.application.SendPendingReleasableAccessDescriptors;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Sends {@link ReleasableAccessDescriptor}s to specific {@link E2eeAccessTarget}s.
 * Each releasable access is sent to the partner server connected to its sender user.
 */
@Service
@AllArgsConstructor
@Log4j2
public class SendReleasableAccessDescriptors implements SendPendingReleasableAccessDescriptors {

    private final ReleasableAccessDescriptorRepository releasableAccessDescriptorRepository;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final E2eeAccessTargetFactory e2eeAccessTargetFactory;

    /**
     * Returns before any lookup when the list is empty, so callers such as the event handler may
     * pass an empty list freely.
     */
    public void sendAll(List<ReleasableAccessDescriptor> descriptors) {
        if (descriptors.isEmpty()) {
            return;
        }

        // Connectors are loaded once up front, so a sender with many groups causes only one
        // lookup.
        Map<UUID, PartnerServerConnector> connectorBySenderUserUuid = this.loadConnectorBySenderUserUuid(descriptors);

        Collection<Releasable> releasables = this.createReleasableList(descriptors);
        for (Releasable releasable : releasables) {
            // Groups are sent and written back one at a time in first-seen order; an exception
            // from a send or update stops the loop and leaves later groups unsent and unchanged.
            List<ReleasableAccessDescriptor> results = send(releasable, connectorBySenderUserUuid);
            for (ReleasableAccessDescriptor result : results) {
                this.releasableAccessDescriptorRepository.update(result);
            }
        }
    }

    @Override
    public void sendAllPending() {
        log.info("Sending all pending access descriptors in trust network.");
        this.sendAllPending(UniformPreciseTime.now());
        log.info("Finished sending all pending access descriptors in trust network.");
    }

    /**
     * Public overload that takes the current time as a parameter, so the retry cutoff is computed
     * from a fixed instant.
     */
    public void sendAllPending(UniformPreciseTime now) {
        // Retry cutoff: one hour before now.
        long retryCutoffMillis = now.toEpochMilli() - TimeUnit.HOURS.toMillis(1);
        // The cutoff is now minus 3,600,000 ms; for now at 10,000,000 ms the repository receives
        // 6,400,000. Which descriptors count as eligible relative to it is decided by
        // findEligibleForRetry.
        List<ReleasableAccessDescriptor> descriptors = this.releasableAccessDescriptorRepository
                .findEligibleForRetry(retryCutoffMillis);
        this.sendAll(descriptors);
    }

    /**
     * Checks happen in order: missing connector, failed target creation, failed delivery. The
     * first failure marks every descriptor of the group as failed with that error, and only a full
     * pass marks them all as sent.
     */
    private List<ReleasableAccessDescriptor> send(
            Releasable releasable,
            Map<UUID, PartnerServerConnector> connectorBySenderUserUuid) {

        PartnerServerConnector connector = connectorBySenderUserUuid.get(releasable.getSenderUserUuid());
        // A sender absent from the connector map, because the loader found none, fails the whole
        // group with NO_CONNECTION_FOUND.
        if (connector == null) {
            return failed(releasable, E2eeAccessDomainError.from(E2eeAccessErrorCode.NO_CONNECTION_FOUND));
        }

        Either<ConnectorError, E2eeAccessTarget> target = this.e2eeAccessTargetFactory.create(connector);
        if (target.isLeft()) {
            // As a switch expression over enum constants this must cover every ConnectorError
            // value, so adding a constant requires a matching case here.
            return switch (target.getLeft()) {
                case TOKEN_CREATION_FAILED ->
                        failed(releasable, E2eeAccessDomainError.from(E2eeAccessErrorCode.TOKEN_CREATION_FAILED));
            };
        }

        // The delivery DTO carries every descriptor of the group, so one remote call decides the
        // status of all of them; the success value itself is ignored.
        Either<? extends E2eeAccessError, ?> sendResult = target.get().sendReleasable(releasable.deliveryDTO());
        if (sendResult.isLeft()) {
            return failed(releasable, sendResult.getLeft());
        }

        return success(releasable);
    }

    /**
     * Groups by ReleasableGroup equality on all four fields, and the LinkedHashMap keeps groups in
     * the order their first descriptor appears. Example: descriptors A and C from sender S with
     * the same email and key, and B from sender T, give two releasables, [A, C] then [B].
     */
    private Collection<Releasable> createReleasableList(List<ReleasableAccessDescriptor> descriptors) {
        Map<ReleasableGroup, Releasable> releasableByGroup = new LinkedHashMap<>();
        for (ReleasableAccessDescriptor descriptor : descriptors) {
            ReleasableGroup releasableGroup = ReleasableGroup.of(descriptor);
            // Email, key and hash are part of the group key, so taking them from the first
            // descriptor gives the same values for every member.
            Releasable releasable = releasableByGroup.computeIfAbsent(releasableGroup, group ->
                    Releasable.of(group, descriptor.getOwningUserEmail(), descriptor.getPublicKey(),
                            descriptor.getPublicKeyHash()));

            releasable.addAccessDescriptor(descriptor);
        }

        return releasableByGroup.values();
    }

    private List<ReleasableAccessDescriptor> success(Releasable releasable) {
        List<ReleasableAccessDescriptor> result = new ArrayList<>();

        for (ReleasableAccessDescriptor descriptor : releasable.descriptors()) {
            ReleasableAccessDescriptor returnedDescriptor = ReleasableAccessDescriptor.sent(descriptor);

            log.info("Sent releasable access descriptor {} for user {} to partner server",
                    descriptor.getAccessibleUuid(), descriptor.getSenderUserUuid());

            result.add(returnedDescriptor);
        }

        return result;
    }

    /**
     * Whether a descriptor becomes FAILED_PERMANENTLY is decided by
     * ReleasableAccessDescriptor.failed. Here the status only chooses between the give-up and
     * will-retry log messages, and the error is used only for logging.
     */
    private List<ReleasableAccessDescriptor> failed(Releasable releasable, E2eeAccessError error) {
        List<ReleasableAccessDescriptor> result = new ArrayList<>();

        for (ReleasableAccessDescriptor descriptor : releasable.descriptors) {
            ReleasableAccessDescriptor returnedDescriptor = ReleasableAccessDescriptor.failed(descriptor);

            if (returnedDescriptor.getStatus() == ReleasableAccessDescriptorStatus.FAILED_PERMANENTLY) {
                log.warn("Failed permanently to send releasable access descriptor {} (error={}), giving up after {} attempts.",
                        returnedDescriptor.getAccessibleUuid(), error.getReason(), returnedDescriptor.getAttempts());
            } else {
                log.warn("Failed to send releasable access descriptor {} (error={}) at attempt {}, will retry later.",
                        returnedDescriptor.getAccessibleUuid(), error.getReason(), returnedDescriptor.getAttempts());
            }

            result.add(returnedDescriptor);
        }

        return result;
    }

    /**
     * Sender uuids are deduplicated into a set so each is looked up once; senders with no
     * connector are left out of the map rather than mapped to null.
     */
    private Map<UUID, PartnerServerConnector> loadConnectorBySenderUserUuid(List<ReleasableAccessDescriptor> descriptors) {
        Set<UUID> senderUserUuids = descriptors.stream()
                .map(ReleasableAccessDescriptor::getSenderUserUuid)
                .collect(Collectors.toSet());

        Map<UUID, PartnerServerConnector> result = new HashMap<>();
        for (UUID senderUserUuid : senderUserUuids) {
            this.partnerServerConnectorLoader.findByUserId(UserId.from(senderUserUuid))
                    .ifPresent(connector -> result.put(senderUserUuid, connector));
        }

        return result;
    }

    /**
     * Record equality over sender, email, key and hash makes this the grouping key in
     * createReleasableList.
     */
    private record ReleasableGroup(
            UUID senderUserUuid,
            String owningUserEmail,
            String publicKey,
            String publicKeyHash) {

        static ReleasableGroup of(ReleasableAccessDescriptor descriptor) {
            return new ReleasableGroup(
                    descriptor.getSenderUserUuid(),
                    descriptor.getOwningUserEmail(),
                    descriptor.getPublicKey(),
                    descriptor.getPublicKeyHash());
        }
    }

    /**
     * Holds the outgoing DTO and the matching domain descriptors. addAccessDescriptor appends to
     * both lists together, so the n-th DTO entry belongs to the n-th descriptor.
     */
    private record Releasable(
            ReleasableGroup group,
            ReleasableDeliveryDTO deliveryDTO,
            List<ReleasableAccessDescriptor> descriptors) {

        static Releasable of(
                ReleasableGroup group,
                String owningUserEmail,
                String publicKey,
                String publicKeyHash) {
            return new Releasable(
                    group,
                    new ReleasableDeliveryDTO(owningUserEmail, publicKey, publicKeyHash, new ArrayList<>()),
                    new ArrayList<>());
        }

        public void addAccessDescriptor(ReleasableAccessDescriptor descriptor) {
            this.deliveryDTO.accessDescriptors().add(new ReleasableAccessDescriptorDTO(
                    descriptor.getAccessibleUuid(), descriptor.getOriginalAccessibleUuid()));
            this.descriptors.add(descriptor);
        }

        public UUID getSenderUserUuid() {
            return this.group.senderUserUuid();
        }
    }
}
