/*
 * Accepts a partner's report of a releasable delivery and checks the owner email, the public key
 * hash and that descriptors are present. It keeps only the descriptors that the
 * IsForwardedToRecipient check accepts for that owner and the reporting peer, and writes each kept
 * descriptor as a remote pending row. Before writing, it tries to store a temporary user for the
 * owner through the partner server connector matched by email domain; misses there are only
 * logged. Releaser users are looked up per original accessible UUID, and when any are found a
 * single RemotePendingAccessDescriptorsStored event carries all distinct releasers.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.FindReleasableAccessDescriptorUser;
import com.dravanix.secumails.domain.delivery.infrastructure.IsForwardedToRecipient;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.RemotePendingAccessDescriptorDatabaseRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableDeliveryDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.events.RemotePendingAccessDescriptorsStored;
import com.dravanix.trust_networks.domain.forwarding.application.PartnerServerConnectorLoader;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUser;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserWriter;
import com.dravanix.trust_networks.domain.receive.model.AccessibleUuid;
import com.dravanix.trust_networks.domain.receive.model.PublicKeyHash;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@Log4j2
public class StoreRemotePendingAccessDescriptorService {

    private final RemotePendingAccessDescriptorDatabaseRepository repository;
    private final FindReleasableAccessDescriptorUser releaserLookup;
    private final TemporaryUserWriter temporaryUserWriter;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final IsForwardedToRecipient isForwardedToRecipient;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Validates a releasable delivery and stores the access descriptors that are forwarded to the reported
     * recipient as remote pending rows. If releasers are known for any of them, an event is published.
     */
    @Transactional
    public Either<ReceiveDomainError, Void> validateAndStore(ReleasableDeliveryDTO release, AuthenticatedPartner partner) {
        // Checks run in a fixed order and the first error is returned; nothing is written or
        // published until every check and the forwarding filter have passed.
        val ownerEmail = UserEmail.from(release.owningUserEmail());
        if (ownerEmail.isLeft()) {
            return Result.fail(ownerEmail.getLeft());
        }

        val publicKeyHash = PublicKeyHash.from(release.publicKeyHash());
        if (publicKeyHash.isLeft()) {
            return Result.fail(publicKeyHash.getLeft());
        }

        // A null list is treated like an empty one, so forwardedToRecipient never iterates null.
        if (release.accessDescriptors() == null || release.accessDescriptors().isEmpty()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.NO_ACCESS_DESCRIPTORS));
        }

        // A Connection partner yields a null peer id, which is passed unchanged to the forwarding
        // check.
        var forwardedDescriptors = forwardedToRecipient(release, ownerEmail.get().getValue(), peerUuidOf(partner));
        if (forwardedDescriptors.isEmpty()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.ACCESSIBLE_NOT_FORWARDED_TO_RECIPIENT));
        }

        // Ensures a temporary user exists so the owner can be exposed as an access descriptor
        createTemporaryUserId(release);

        // Keyed by the original accessible UUID values. HashMap.computeIfAbsent records nothing
        // when the function returns null, so descriptors whose releaser lookup finds no one repeat
        // the lookup, while a found releaser is reused. Example: three descriptors sharing one
        // original UUID that has a known releaser cause one lookup and three writes with the same
        // releaser id.
        var proxyAccessibleUuidToUserUuid = new HashMap<UUID, UUID>();
        // A set, so a releaser shared by several descriptors appears only once in the event.
        var pendingReleaserUuids = new HashSet<UUID>();
        for (var entry : forwardedDescriptors) {
            var proxyAccessibleUUID = AccessibleUuid.from(entry.accessibleUuid());
            var releaseAccessibleUUID = AccessibleUuid.from(entry.originalAccessibleUuid());
            var userIdReleased = proxyAccessibleUuidToUserUuid.computeIfAbsent(
                    releaseAccessibleUUID.getValue(),
                    proxyUuid -> releaserLookup.findReleaserUserByProxyAccessibleUuid(proxyUuid).orElse(null)
            );
            // Every forwarded descriptor gets a row, with a null releaser when none was found.
            repository.write(
                    ownerEmail.get().getValue(),
                    proxyAccessibleUUID.getValue(),
                    releaseAccessibleUUID.getValue(),
                    publicKeyHash.get().getValue(),
                    userIdReleased
            );
            if (userIdReleased != null) {
                pendingReleaserUuids.add(userIdReleased);
            }
        }

        // No event is published when the lookup found no releaser for any descriptor. The event
        // references only the proxy accessible UUID of the first forwarded descriptor, in input
        // order.
        if (!pendingReleaserUuids.isEmpty()) {
            UUID firstAccessibleUuid = forwardedDescriptors.getFirst().accessibleUuid();
            domainEventPublisher.publish(RemotePendingAccessDescriptorsStored.now(
                    firstAccessibleUuid, ownerEmail.get().getValue(), pendingReleaserUuids
            ));
        }

        // Success carries no value.
        return Result.success(null);
    }

    /**
     * Filters the descriptors down to those that are actually forwarded to the reported owning user
     */
    private List<ReleasableAccessDescriptorDTO> forwardedToRecipient(
            ReleasableDeliveryDTO release, String receivingUserEmail, @Nullable UUID peerUuid
    ) {
        // Keeps input order, which validateAndStore relies on when it picks the first descriptor
        // for the event.
        var forwarded = new ArrayList<ReleasableAccessDescriptorDTO>();
        for (var entry : release.accessDescriptors()) {
            if (isForwardedToRecipient.isForwardedToRecipient(entry.originalAccessibleUuid(), receivingUserEmail, peerUuid)) {
                forwarded.add(entry);
            } else {
                log.warn("Skipping pending release for accessible [{}]: not forwarded to the reported recipient through the reporting partner",
                        entry.originalAccessibleUuid());
            }
        }
        return forwarded;
    }

    /**
     * Returns the id of the reporting peer, or {@code null} when the partner is authenticated as a connection.
     */
    private static @Nullable UUID peerUuidOf(AuthenticatedPartner partner) {
        // The switch has no default, so any new AuthenticatedPartner subtype must get a case here
        // before the code compiles.
        return switch (partner) {
            case AuthenticatedPartner.Peer peer -> peer.peerId().getId();
            case AuthenticatedPartner.Connection ignored -> null;
        };
    }

    /**
     * Works entirely through Optionals. A bad email domain, an unmatched connector or an invalid
     * owner email ends the chain with at most a log line, and the resulting id string is
     * discarded, so validateAndStore proceeds in every case. When every step succeeds, a
     * TemporaryUser with a freshly generated random id, the delivery's public key and its hash is
     * stored.
     */
    private void createTemporaryUserId(ReleasableDeliveryDTO releasableDeliveryDTO) {
        ForwardEmailDomainName.fromFullEmail(releasableDeliveryDTO.owningUserEmail())
                .peekLeft(errors -> log.warn("Could not find forward email domain for user [{}]", LogMaskingUtil.anonymizeEmail(releasableDeliveryDTO.owningUserEmail())))
                .toJavaOptional()
                .flatMap(forwardEmailDomainName -> partnerServerConnectorLoader.findByEmailDomain(forwardEmailDomainName)
                        .or(() -> {
                            // The or branch only adds a log line with the domain; the chain stays
                            // empty, so no temporary user is stored.
                            log.warn("Could not find partner server connector for email domain {}", forwardEmailDomainName);
                            return Optional.empty();
                        })
                        .flatMap(partnerServerConnector -> UserEmail.from(releasableDeliveryDTO.owningUserEmail()).toJavaOptional()
                                .map(userEmail -> {
                                    var temporaryUser = TemporaryUser.from(UserId.random(), userEmail, partnerServerConnector, releasableDeliveryDTO.publicKey(), releasableDeliveryDTO.publicKeyHash());
                                    temporaryUserWriter.storeTemporaryUser(temporaryUser);
                                    return temporaryUser.getUserId().getId().toString();
                                })
                        )
                );
    }
}
