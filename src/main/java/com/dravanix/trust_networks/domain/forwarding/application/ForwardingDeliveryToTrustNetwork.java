/*
 * Turns one delivery share into per-recipient forwarding outcomes for trust network partners.
 * forward loads the share through ForwardingLoader and hands it to processForwarding. That method
 * resolves each recipient's email domain to a PartnerServerConnector, applies the public-key check
 * for encrypted levels, creates or reuses an outstanding delivery and groups outstanding
 * deliveries by connector. All batches go to ForwardDeliveryToRecipientViaConnection in a single
 * call, and its statuses are merged with those set during the loop. Cleanup of access data runs
 * only after the merged result is built, and only for encrypted deliveries where no recipient
 * failed during delivery.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.application.CapabilityResolver;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTargetFactory;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserReader;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

/**
 * Forwards a delivery to recipients reachable through trust network partners.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardingDeliveryToTrustNetwork {

    private final ForwardingLoader forwardingLoader;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final ForwardingTargetFactory forwardingTargetFactory;
    private final ForwardingAccessDescriptorCleanupService cleanupService;
    private final TemporaryUserReader temporaryUserReader;
    private final ForwardDeliveryToRecipientViaConnection forwardDeliveryToRecipientViaConnection;
    private final TrustNetworksDeliveryService trustNetworksDeliveryService;
    private final CapabilityResolver capabilityResolver;

    /**
     * performs a forwarding of a delivery to the trust network.
     * creates outstanding deliveries for in the trust network reachable recipients.
     * @param deliveryShareUuid The UUID of the delivery share to process
     * @return Result containing forwarding outcome statuses per recipient or detailed error information
     */
    public Either<ForwardingError, ForwardingResult> forward(UUID deliveryShareUuid) {
        // A missing share is the only Left this method returns; once the share loads,
        // recipient-level problems such as unknown domains or missing keys are reported as
        // statuses inside a successful ForwardingResult.
        return forwardingLoader
                .load(deliveryShareUuid)
                .map(forwardingDeliveryDTO -> Result.<ForwardingError, ForwardingResult>success(processForwarding(forwardingDeliveryDTO)))
                .orElseGet(() -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.DELIVERYSHARE_NOT_FOUND)));
    }

    /**
     * Builds recipientStatuses while collecting the recipients that still need sending in
     * connectorDeliveries; each pass of the loop either records a status or adds to a batch, never
     * both.
     */
    @NotNull
    private ForwardingResult processForwarding(ForwardingDeliveryDTO forwardingDeliveryDTO) {
        Map<String, ForwardingResult.DeliveryStatus> recipientStatuses = new HashMap<>();

        // Without any established connection or usable peer identity no recipient can be reached,
        // so all get NO_EXTERNAL_RECIPIENT and the method returns before the cleanup step, leaving
        // access data untouched.
        if (!partnerServerConnectorLoader.hasAnyConnectorsToPartners()) {
            log.debug("No connector available for forwarding delivery");
            for (String recipient : forwardingDeliveryDTO.recipients()) {
                recipientStatuses.put(recipient, ForwardingResult.DeliveryStatus.NO_EXTERNAL_RECIPIENT);
            }
            return new ForwardingResult(recipientStatuses);
        }

        Map<PartnerServerConnector, List<TrustNetworksOutstandingDelivery>> connectorDeliveries = new HashMap<>();

        // Determine if encryption is required based on security level
        boolean mustBeEncrypted = forwardingDeliveryDTO.securityLevel() >= 20;

        // mustBeEncrypted uses an inclusive threshold: a share at level 20 or higher goes through
        // the public-key check below, while a share at level 10 skips it and every recipient with
        // a connector proceeds straight to getOrCreate.
        for (String recipient : forwardingDeliveryDTO.recipients()) {
            // for every recipient we need to find out if we have a trust network connector, either through peer or established connection
            Either<ForwardingError, ForwardEmailDomainName> emailDomainResult = convertToEmailDomain(recipient);

            // An address that cannot be parsed into a domain is treated like an unreachable
            // recipient instead of aborting the whole forward, so the other recipients are still
            // processed.
            if (emailDomainResult.isLeft()) {
                log.error("Error converting recipient to email domain: {}", emailDomainResult.getLeft().getReason());
                recipientStatuses.put(recipient, ForwardingResult.DeliveryStatus.NO_EXTERNAL_RECIPIENT);
                continue;
            }

            var forwardEmailDomainName = emailDomainResult.get();
            Optional<PartnerServerConnector> connectorOptional = partnerServerConnectorLoader.findByEmailDomain(forwardEmailDomainName);
            if (connectorOptional.isEmpty()) {
                recipientStatuses.put(recipient, ForwardingResult.DeliveryStatus.NO_EXTERNAL_RECIPIENT);
                continue;
            }

            PartnerServerConnector partnerServerConnector = connectorOptional.get();

            //if delivery must be encrypted we need to check for the temporary user incl. the public key
            if (mustBeEncrypted) {
                // Example: at level 20 with no temporary user, a connector without E2E Access
                // Release yields NO_PUBLIC_KEY_FOR_ENCRYPTED_DELIVERY, while a connector that
                // supports it falls through and still gets an outstanding delivery.
                var temporaryUser = temporaryUserReader.findByEmail(recipient);
                // check, if no user is available or the public key or its hash is empty
                if (temporaryUser.isEmpty() || temporaryUser.get().getPublicKey().isEmpty() || temporaryUser.get().getPublicKeyHash().isEmpty()) {
                    log.info("Recipient [{}] has no public key for encrypted delivery (level {})",
                            LogMaskingUtil.anonymizeEmail(recipient), forwardingDeliveryDTO.securityLevel());

                    // Recipients whose connector supports E2E Access Release are not excluded.
                    if (!capabilityResolver.supports(partnerServerConnector).e2EAccessRelease()) {
                        recipientStatuses.put(recipient, ForwardingResult.DeliveryStatus.NO_PUBLIC_KEY_FOR_ENCRYPTED_DELIVERY);
                        continue;
                    }
                }
            }

            // Create an outstanding delivery
            var deliveryOpt = trustNetworksDeliveryService.getOrCreate(forwardingDeliveryDTO.originalUuid(), recipient);

            // Only an outstanding delivery is batched; batches are keyed by connector so each
            // connection receives all of its recipients in one list.
            if (deliveryOpt instanceof TrustNetworksOutstandingDelivery outstandingDelivery) {
                connectorDeliveries.computeIfAbsent(partnerServerConnector, k -> new ArrayList<>())
                        .add(outstandingDelivery);
            } else {
                // Delivery is not outstanding, so it counts as delivered
                recipientStatuses.put(recipient, ForwardingResult.DeliveryStatus.DELIVERED);
            }
        }

        log.debug("Delivery processing summary: {} recipients total, {} marked for forwarding, {} excluded",
                forwardingDeliveryDTO.recipients().size(),
                connectorDeliveries.values().stream().mapToInt(List::size).sum(),
                recipientStatuses.size());

        // Forward to each connection with its list of recipients
        if (!connectorDeliveries.isEmpty()) {
            // All batches are handed over in one call together with the loaded share and the
            // target factory; the returned map is merged in, and since keys are addresses, a
            // repeated address keeps only the last status written.
            var forwardingStatusMap = forwardDeliveryToRecipientViaConnection.forwardToMultipleConnections(
                    connectorDeliveries, forwardingDeliveryDTO, forwardingTargetFactory);
            recipientStatuses.putAll(forwardingStatusMap);
        } else {
            log.debug("No recipients qualified for trust network forwarding");
        }

        var result =  new ForwardingResult(recipientStatuses);

        // Cleanup sensitive data after successful forwarding of encrypted deliveries
        if (isEntireForwardingSuccessful(result) && mustBeEncrypted) {
            // Extract file UUIDs from forwarding delivery DTO
            var fileUuids = forwardingDeliveryDTO.files().stream()
                    .map(ForwardingFileDTO::uuid)
                    .toList();

            // isEntireForwardingSuccessful rejects only FAILURE_DURING_DELIVERY, so a single
            // failed recipient skips cleanup for the whole share; cleanup receives the original
            // share uuid and the uuids of every loaded file.
            cleanupService.cleanupAfterSuccessfulForwarding(forwardingDeliveryDTO.originalUuid(), fileUuids);
        }

        return result;
    }

    /**
     * Counts the result as successful when no status is FAILURE_DURING_DELIVERY; with an empty
     * status map, as for a share without recipients, allMatch returns true.
     */
    private boolean isEntireForwardingSuccessful(ForwardingResult result) {
        return result.getRecipientStatuses().values().stream()
                .allMatch(status ->
                        status == ForwardingResult.DeliveryStatus.DELIVERED
                                || status == ForwardingResult.DeliveryStatus.NO_EXTERNAL_RECIPIENT
                                || status == ForwardingResult.DeliveryStatus.NO_PUBLIC_KEY_FOR_ENCRYPTED_DELIVERY);
    }

    private Either<ForwardingError, ForwardEmailDomainName> convertToEmailDomain(String email) {
        // Validation details reach only the log, with the address anonymized, and the caller sees
        // a single INVALID_EMAIL error.
        return ForwardEmailDomainName.fromFullEmail(email)
                .fold(error -> {
                    log.error("Invalid email address for recipient '[{}]': {}", LogMaskingUtil.anonymizeEmail(email), error.getRelatedValidationErrors());
                    return Either.left(ForwardingDomainError.from(ForwardingErrorCode.INVALID_EMAIL));
                }, Either::right);
    }
}
