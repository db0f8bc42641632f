/*
 * Stores access descriptors, which pair an accessible UUID with a user email, access key and
 * public key hash, for forwarding accessible UUIDs. Creation validates the key, the hash, the
 * email when one is given, and the accessible UUID, then checks for a remote pending descriptor
 * recorded for that UUID and email. If one exists, the descriptor is re-addressed to the pending
 * entry's accessible UUID and registered on the partner server chosen by the email's domain. The
 * pending record is then deleted and the temporary user may be removed. Otherwise the descriptor
 * is written to the local database. Failures travel as Either internally and are logged and
 * collapsed to Optional.empty at the public methods.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.model.AccessDescriptorDTO;
import com.dravanix.secumails.domain.delivery.model.AccessDescriptorWithEmailDTO;
import com.dravanix.secumails.domain.delivery.model.IAccessDescriptorStorage;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db.RemotePendingAccessDescriptorRepository;
import com.dravanix.trust_networks.domain.e2ee_access.model.RemotePendingAccessDescriptor;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.forwarding.infrastructure.db.ForwardingAccessDescriptorDatabaseRepository;
import com.dravanix.trust_networks.domain.forwarding.model.AccessDescriptor;
import com.dravanix.trust_networks.domain.forwarding.model.AccessibleUuid;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTargetFactory;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserReader;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserWriter;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;
import com.dravanix.trust_networks.domain.receive.model.AccessKey;
import com.dravanix.trust_networks.domain.receive.model.PublicKeyHash;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(2)
@RequiredArgsConstructor
@Log4j2
public class TrustNetworksAccessDescriptorStorage implements IAccessDescriptorStorage {
    private final ForwardingAccessDescriptorDatabaseRepository forwardingAccessDescriptorDatabaseRepository;
    private final AccessibleUuidValidationService accessibleUuidValidationService;
    private final TemporaryUserReader temporaryUserReader;
    private final TemporaryUserWriter temporaryUserWriter;
    private final RemotePendingAccessDescriptorRepository remotePendingAccessDescriptorRepository;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final ForwardingTargetFactory forwardingTargetFactory;
    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;

    /**
     * Reads locally stored descriptors only and flattens each into three strings. A repository
     * result with no entries yields an empty list.
     */
    public List<ForwardingAccessDescriptorDTO> loadAccessDescriptorDTOs(UUID accessibleUuid) {
        return forwardingAccessDescriptorDatabaseRepository.findByAccessibleUuid(accessibleUuid).stream()
                .map(descriptor -> new ForwardingAccessDescriptorDTO(
                        descriptor.email().getValue(),
                        descriptor.accessKey().getValue(),
                        descriptor.publicKeyHash().getValue()
                ))
                .toList();
    }

    @Override
    public Optional<AccessDescriptorDTO> createAccessDescriptor(
            UUID accessibleUuid,
            UUID userUuid,
            String accessKey,
            String publicKeyHash) {
        // Checks run in order: key, then hash, then accessible UUID, then creation; the first
        // failure wins. The returned DTO takes its accessible UUID from the stored or forwarded
        // descriptor, which differs from the input when a remote pending entry was used. The user
        // UUID is echoed from the input.
        return validateAccessKey(accessKey)
                .flatMap(key -> validatePublicKeyHash(publicKeyHash)
                .flatMap(hash -> accessibleUuidValidationService.getValidForwardingAccessibleUuid(accessibleUuid)
                .flatMap(forwardingUuid -> createAndStoreAccessDescriptor(
                        forwardingUuid, UserId.from(userUuid), key, hash))
                .map(descriptor -> new AccessDescriptorDTO(
                        descriptor.accessibleUuid().getId(),
                        userUuid,
                        descriptor.accessKey().getValue(),
                        descriptor.publicKeyHash().getValue()))))
                .fold(
                    e -> {
                        // The specific error is visible only in the log; the caller sees an empty
                        // Optional for every failure reason.
                        log.error("Failed to create access descriptor: {}", e.getReason());
                        return Optional.empty();
                    },
                    Optional::of
                );
    }

    @Override
    public Optional<AccessDescriptorWithEmailDTO> createAccessDescriptor(
            UUID accessibleUuid,
            String email,
            String accessKey,
            String publicKeyHash) {
        // Unlike the user-UUID overload, the email is validated before the accessible UUID, and no
        // temporary user is required.
        return validateAccessKey(accessKey)
                .flatMap(key -> validatePublicKeyHash(publicKeyHash)
                .flatMap(hash -> validateUserEmail(email)
                .flatMap(userEmail -> accessibleUuidValidationService.getValidForwardingAccessibleUuid(accessibleUuid)
                .flatMap(forwardingUuid -> createAndStoreAccessDescriptor(
                        forwardingUuid, userEmail, key, hash))
                .map(descriptor -> new AccessDescriptorWithEmailDTO(
                        descriptor.accessibleUuid().getId(),
                        descriptor.email().getValue(),
                        descriptor.accessKey().getValue(),
                        descriptor.publicKeyHash().getValue())))))
                .fold(
                        e -> {
                            log.error("Failed to create access descriptor: {}", e.getReason());
                            return Optional.empty();
                        },
                        Optional::of
                );
    }

    @Override
    public boolean hasPendingAccessDescriptor(UUID accessibleUuid, String email) {
        // Invalid email, invalid accessible UUID and no pending record all give false. The lookup
        // uses the id of the validated AccessibleUuid.
        return validateUserEmail(email)
                .flatMap(userEmail -> accessibleUuidValidationService.getValidForwardingAccessibleUuid(accessibleUuid)
                        .map(forwardingUuid -> remotePendingAccessDescriptorRepository
                                .findByOriginalAccessibleUuidAndOwningUserEmail(forwardingUuid.getId(), userEmail.getValue())
                                .isPresent()))
                .getOrElse(false);
    }

    private Either<ForwardingError, AccessKey> validateAccessKey(String accessKey) {
        return AccessKey.from(accessKey)
                .fold(
                        e -> {
                            // The rejected value is not written to the log, only that the format
                            // was invalid.
                            log.error("Invalid access key format!");
                            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_ACCESS_KEY));
                        },
                        Result::success
                );
    }

    private Either<ForwardingError, PublicKeyHash> validatePublicKeyHash(String publicKeyHash) {
        return PublicKeyHash.from(publicKeyHash)
                .fold(
                        e -> {
                            log.error("Invalid public key hash format!");
                            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_PUBLIC_KEY_HASH));
                        },
                        Result::success
                );
    }

    private Either<ForwardingError, UserEmail> validateUserEmail(String email) {
        return UserEmail.from(email)
                .fold(
                        e -> {
                            log.error("Invalid Access descriptor email!");
                            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_EMAIL));
                        },
                        Result::success
                );
    }

    private Either<ForwardingError, AccessDescriptor> createAndStoreAccessDescriptor(
            AccessibleUuid accessibleUuid,
            UserId userUuid,
            AccessKey accessKey,
            PublicKeyHash publicKeyHash) {
        // A UUID-based request works only for temporary users; their stored email is then used
        // exactly as in the email-based path.
        var temporaryUser = temporaryUserReader.findByUserId(userUuid);

        if (temporaryUser.isEmpty()) {
            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NO_TEMPORARY_USER_FOUND));
        }

        return createAndStoreAccessDescriptor(accessibleUuid, temporaryUser.get().getEmail(), accessKey, publicKeyHash);
    }

    private Either<ForwardingError, AccessDescriptor> createAndStoreAccessDescriptor(
            AccessibleUuid accessibleUuid,
            UserEmail userEmail,
            AccessKey accessKey,
            PublicKeyHash publicKeyHash) {
        // The pending record is found by the original accessible UUID plus owning email. Its
        // presence alone decides between remote transfer and local storage, and both are never
        // done.
        var remotePendingAD = remotePendingAccessDescriptorRepository
                .findByOriginalAccessibleUuidAndOwningUserEmail(accessibleUuid.getId(), userEmail.getValue());

        if (remotePendingAD.isPresent()) {
            return handleRemotePendingAccessDescriptor(remotePendingAD.get(), userEmail, accessKey, publicKeyHash);
        }

        return storeAccessDescriptorLocally(accessibleUuid, userEmail, accessKey, publicKeyHash);
    }

    private Either<ForwardingError, AccessDescriptor> handleRemotePendingAccessDescriptor(
            RemotePendingAccessDescriptor remotePendingAD,
            UserEmail userEmail,
            AccessKey accessKey,
            PublicKeyHash publicKeyHash) {
        // The rebuilt descriptor uses the pending record's accessibleUuid, not the original one
        // used for the lookup.
        var accessDescriptor = new AccessDescriptor(
                AccessibleUuid.from(remotePendingAD.accessibleUuid()),
                userEmail,
                accessKey,
                publicKeyHash
        );

        var transferResult = transferAccessDescriptorToPartner(accessDescriptor);

        // The pending record is deleted only after a successful transfer. On failure it stays, so
        // a later call for the same UUID and email tries the transfer again.
        if (transferResult.isRight()) {
            remotePendingAccessDescriptorRepository.deleteByOriginalAccessibleUuidAndOwningUserEmail(
                    remotePendingAD.originalAccessibleUuid(), remotePendingAD.owningUserEmail());
            // Runs after the pending record is deleted, because the writer's check for remaining
            // pending descriptors must no longer see this one.
            deleteTempUserIfAllRemotePendingADsWereReleased(remotePendingAD.owningUserEmail());
            return Result.success(accessDescriptor);
        }

        // Transfer errors are returned as they are; nothing is stored locally in this case.
        return Result.fail(transferResult.getLeft());
    }

    private Either<ForwardingError, AccessDescriptor> storeAccessDescriptorLocally(
            AccessibleUuid accessibleUuid,
            UserEmail userEmail,
            AccessKey accessKey,
            PublicKeyHash publicKeyHash) {

        var accessDescriptor = new AccessDescriptor(accessibleUuid, userEmail, accessKey, publicKeyHash);
        // Returns whatever the repository write returns rather than the descriptor built just
        // above.
        return Result.success(forwardingAccessDescriptorDatabaseRepository.write(accessDescriptor));
    }

    /**
     * Transfers an access descriptor to the partner server via the appropriate connector.
     *
     * @param accessDescriptor the access descriptor to transfer
     * @return either a ForwardingError if the transfer fails,
     *         or Void if the transfer succeeds
     */
    private Either<ForwardingError, Void> transferAccessDescriptorToPartner(AccessDescriptor accessDescriptor) {
        // Chain: email to domain, domain to partner connector, connector to an authenticated
        // connection, connection to forwarding target, then the remote registration. Each stage
        // maps its failure to a ForwardingError and stops the chain.
        return ForwardEmailDomainName.fromFullEmail(accessDescriptor.email().getValue())
                .<ForwardingError>mapLeft(errors -> {
                    log.error("Failed to convert email to domain: {}",
                            errors.getRelatedValidationErrors());
                    return ForwardingDomainError.from(ForwardingErrorCode.INVALID_EMAIL);
                })
                .flatMap(emailDomainName ->
                        partnerServerConnectorLoader.findByEmailDomain(emailDomainName)
                                .map(Result::<ForwardingError, PartnerServerConnector>success)
                                .orElseGet(() -> {
                                    log.error("No partner connection found for domain: {}", emailDomainName.getValue());
                                    return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NO_CONNECTION_FOUND));
                                }))
                .flatMap(connector ->
                        connectorToPartnerServerProvider.create(connector)
                                .<ForwardingError>mapLeft(e -> switch (e) {
                                    case TOKEN_CREATION_FAILED -> ForwardingDomainError.from(ForwardingErrorCode.TOKEN_CREATION_FAILED);
                                })
                                .flatMap(connectorToPartnerServer ->
                                        forwardingTargetFactory.create(connectorToPartnerServer)
                                                .registerAccessDescriptor(
                                                        accessDescriptor.accessibleUuid().getId(),
                                                        accessDescriptor.email().getValue(),
                                                        accessDescriptor.accessKey().getValue(),
                                                        accessDescriptor.publicKeyHash().getValue()
                                                )
                                                .peekLeft(e -> log.error("Failed to forward access descriptor to partner: {}", e.getReason()))
                                                .peek(v -> log.info("Successfully forwarded access descriptor to partner for user [{}]",
                                                        LogMaskingUtil.anonymizeEmail(accessDescriptor.email().getValue())))
                                )
                );
    }

    private void deleteTempUserIfAllRemotePendingADsWereReleased(String owningUserEmail) {
        // The transfer has already succeeded when this runs, so a cleanup failure is logged as a
        // warning and does not change the successful result.
        try {
            temporaryUserWriter.deleteTemporaryUserIfNoRemotePendingAccessDescriptors(owningUserEmail);
        } catch (RuntimeException e) {
            log.warn("Failed to delete temporary user for email: [{}]. Continuing with release process.",
                    LogMaskingUtil.anonymizeEmail(owningUserEmail), e);
        }
    }
}
