/*
 * Forwards one delivery to recipients on partner servers, grouped by connector, and reports a
 * DeliveryStatus for each recipient email. For each connector it opens a connection and builds a
 * ForwardingTarget. It then records forwarded deliveries and registers, uploads and finalizes the
 * delivery, and the chain stops at the first Left. Outcomes are persisted through
 * TrustNetworksDeliveryService. Exceptions are caught per connector, so one connector's failure
 * does not stop the others.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTarget;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTargetFactory;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;

import io.vavr.control.Either;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerExchanged;
import java.time.Instant;
import org.springframework.context.ApplicationEventPublisher;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardDeliveryToRecipientViaConnection {

    private final TrustNetworksDeliveryService trustNetworksDeliveryService;
    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Returns a map keyed by recipient email. An email listed under two connectors keeps the
     * status from whichever connector the input map yields last. An empty input gives an empty
     * map.
     */
    public Map<String, ForwardingResult.DeliveryStatus> forwardToMultipleConnections(
            Map<PartnerServerConnector, List<TrustNetworksOutstandingDelivery>> outstandingDeliveriesByConnector,
            ForwardingDeliveryDTO forwardingDeliveryDTO,
            ForwardingTargetFactory forwardingTargetFactory) {
        Map<String, ForwardingResult.DeliveryStatus> resultsByRecipient = new HashMap<>();

        outstandingDeliveriesByConnector.forEach((connector, allOutstandingDeliveries) -> {
            log.info("Forwarding delivery to {} recipients via connector {}", allOutstandingDeliveries.size(), connector);
            try {
                Either<ForwardingError, ForwardedDelivery> result =
                        forward(connector, forwardingDeliveryDTO, allOutstandingDeliveries, forwardingTargetFactory);

                // fold is used only for its side effects on resultsByRecipient, and its return
                // value is discarded. The error branch records statuses and does not mark
                // deliveries failed. handleForwardingResult is called inside
                // processForwardingSteps, which runs only once a forwarding target exists.
                result.fold(
                        error -> {
                            log.error("Error forwarding to deliveries {}: {}", allOutstandingDeliveries.stream().map(TrustNetworksDelivery::getId).toList(), error.getReason());
                            allOutstandingDeliveries.forEach(delivery ->
                                    resultsByRecipient.put(delivery.getRecipientEmail(),
                                            ForwardingResult.DeliveryStatus.FAILURE_DURING_DELIVERY));
                            return resultsByRecipient;
                        },
                        success -> {
                            allOutstandingDeliveries.forEach(delivery ->
                                    resultsByRecipient.put(delivery.getRecipientEmail(),
                                            ForwardingResult.DeliveryStatus.DELIVERED));
                            // A delivery to a peer is an exchange with the recipient's domain.
                            if (connector instanceof PartnerServerConnector.PeerBased) {
                                allOutstandingDeliveries.stream().map(TrustNetworksDelivery::getRecipientEmail)
                                        .flatMap(email -> EmailDomain.ofAddress(email).stream()).distinct()
                                        .forEach(domain -> eventPublisher.publishEvent(PeerExchanged.sent(
                                                domain.getValue(), connector.getPartnerUrl(), Instant.now())));
                            }
                            return resultsByRecipient;
                        }
                );
            } catch (Exception e) {
                // Reached when an exception escapes the chain, for example from
                // createForwardedDeliveries, the file upload or finalization, none of which catch.
                // In that case handleForwardingResult was skipped, so the deliveries are marked
                // failed here.
                log.error("Exception forwarding to deliveries {}: {}", allOutstandingDeliveries.stream().map(TrustNetworksDelivery::getId).toList(), e.getMessage(), e);
                markTrustNetworkOutstandingDeliveriesAsFailed(connector, allOutstandingDeliveries);
                allOutstandingDeliveries.forEach(delivery ->
                        resultsByRecipient.put(delivery.getRecipientEmail(),
                                ForwardingResult.DeliveryStatus.FAILURE_DURING_DELIVERY));
            }
        });

        return resultsByRecipient;
    }

    /**
     * Reloads the deliveries by id instead of reusing the passed objects, and keeps only those
     * still of type TrustNetworksOutstanding. A delivery whose stored state has changed in the
     * meantime is therefore not marked again. It reports NOT_TRANSMITTED with an empty
     * recipient-to-share map, because no forwarded share UUIDs are known on this path.
     */
    private void markTrustNetworkOutstandingDeliveriesAsFailed(PartnerServerConnector connector,
                                                               List<TrustNetworksOutstandingDelivery> deliveries) {
        List<UUID> deliveryIds = deliveries.stream().map(TrustNetworksDelivery::getId).toList();
        List<TrustNetworksOutstandingDelivery> freshDeliveries = trustNetworksDeliveryService.findAllById(deliveryIds).stream()
                .filter(TrustNetworksOutstandingDelivery.class::isInstance)
                .map(TrustNetworksOutstandingDelivery.class::cast)
                .toList();

        ForwardingDomainError failureError = ForwardingDomainError.from(
                ForwardingErrorCode.NOT_TRANSMITTED
        );
        Either<ForwardingError, ForwardedDelivery> failureResult = Result.fail(failureError);

        trustNetworksDeliveryService.handleForwardingResult(connector, freshDeliveries, failureResult, Map.of());
    }

    private Either<ForwardingError, ForwardedDelivery> forward(
            PartnerServerConnector connector,
            ForwardingDeliveryDTO forwardingDeliveryDTO,
            List<TrustNetworksOutstandingDelivery> allOutstandingDeliveries,
            ForwardingTargetFactory forwardingTargetFactory) {

        // flatMap runs the forwarding steps only when target creation succeeded; a Left from
        // target creation is returned unchanged.
        return createForwardingTarget(forwardingTargetFactory, connector)
                .flatMap(forwardingTarget -> processForwardingSteps(connector, forwardingTarget, forwardingDeliveryDTO, allOutstandingDeliveries));
    }

    private Either<ForwardingError, ForwardingTarget> createForwardingTarget(ForwardingTargetFactory factory, PartnerServerConnector connector) {
        // The try also covers factory.create, so an exception from either the provider or the
        // factory becomes NOT_TRANSMITTED.
        try {
            Either<ConnectorError, ConnectorToPartnerServer> connection = connectorToPartnerServerProvider.create(connector);

            if (connection.isLeft()) {
                // Maps each ConnectorError to a ForwardingError. TOKEN_CREATION_FAILED is the only
                // case listed, so every new ConnectorError constant needs its own case here.
                return switch (connection.getLeft()) {
                    case TOKEN_CREATION_FAILED -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.TOKEN_CREATION_FAILED));
                };
            }

            return Result.success(factory.create(connection.get()));
        } catch (Exception e) {
            log.error("Failed to create forwarding target: {}", e.getMessage(), e);
            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
        }
    }

    private Either<ForwardingError, ForwardedDelivery> processForwardingSteps(
            PartnerServerConnector connector,
            ForwardingTarget forwardingTarget,
            ForwardingDeliveryDTO forwardingDeliveryDTO,
            List<TrustNetworksOutstandingDelivery> allOutstandingDeliveries) {

        // Recipient order follows the outstanding-delivery list and is reused for the rewritten
        // DTO and for the log counts.
        List<String> recipientEmails = allOutstandingDeliveries.stream().map(TrustNetworksDelivery::getRecipientEmail).toList();

        ForwardingDeliveryDTO deliveryDTO = ForwardingDeliveryDTO.mapWithNewRecipientsFrom(forwardingDeliveryDTO, recipientEmails);

        // Forwarded delivery records are created before anything is sent, so they exist even when
        // registration later fails. The returned email-to-share-UUID map feeds both finalization
        // and handleForwardingResult.
        Map<String, UUID> mapRecipientWithDeliveryShareUuid =
                trustNetworksDeliveryService.createForwardedDeliveries(connector, allOutstandingDeliveries);

        // The steps run as register, upload files, then finalize, and each flatMap runs the next
        // step only after a Right, so the first Left becomes the result. Files come from the
        // incoming DTO, while registration and finalization use the copy with rewritten
        // recipients.
        Either<ForwardingError, ForwardedDelivery> result = registerDeliveryWithTarget(forwardingTarget, deliveryDTO)
                .flatMap(registeredDelivery ->
                        transferFilesToTarget(forwardingTarget, registeredDelivery, forwardingDeliveryDTO.files(), recipientEmails)
                                .flatMap(f ->
                        finalizeDelivery(forwardingTarget, registeredDelivery, deliveryDTO, recipientEmails, mapRecipientWithDeliveryShareUuid)
                ));

        // Every result that reaches this point, success or failure, is persisted here; an
        // exception thrown in the chain skips this call.
        trustNetworksDeliveryService.handleForwardingResult(
                connector, allOutstandingDeliveries, result, mapRecipientWithDeliveryShareUuid);

        return result;
    }

    private Either<ForwardingError, ForwardedDelivery> registerDeliveryWithTarget(
            ForwardingTarget forwardingTarget,
            ForwardingDeliveryDTO deliveryDTO) {
        try {
            var registrationResult = forwardingTarget.registerDelivery(deliveryDTO);

            // A Left from the target becomes DELIVERYSHARE_REGISTRATION_FAILED with the target's
            // error kept as cause. An exception becomes NOT_TRANSMITTED without a cause.
            return registrationResult.mapLeft(error -> {
                log.error("Failed to register delivery with target: {}", error.getReason());
                return ForwardingDomainError.from(
                        ForwardingErrorCode.DELIVERYSHARE_REGISTRATION_FAILED,
                        error
                );
            });
        } catch (Exception e) {
            log.error("Exception during delivery registration: {}", e.getMessage(), e);
            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
        }
    }

    private Either<ForwardingError, Void> transferFilesToTarget(
            ForwardingTarget forwardingTarget,
            ForwardedDelivery registeredDelivery,
            List<ForwardingFileDTO> files,
            List<String> recipientEmails) {
        // Files are sent one at a time in list order, and the loop stops at the first failure, so
        // files already sent stay sent. For example, with three files and the second failing, only
        // the first was transferred. An empty list succeeds at once.
        for (ForwardingFileDTO file : files) {
            var sendResult = forwardingTarget.sendDeliveryFile(registeredDelivery.id(), file);
            if (sendResult.isLeft()) {
                log.error("File transfer failed for file {} to {} recipient(s) [delivery {}]",
                        file.uuid(), recipientEmails.size(), registeredDelivery.id());
                return Result.fail(ForwardingDomainError.from(
                        ForwardingErrorCode.FILES_TRANSFER_FAILED,
                        sendResult.getLeft()
                ));
            }
        }
        log.debug("Successfully transferred {} files for {} recipient(s)", files.size(), recipientEmails.size());
        // Success carries null because the Void value only signals completion to the following
        // flatMap.
        return Result.success(null);
    }

    private Either<ForwardingError, ForwardedDelivery> finalizeDelivery(
            ForwardingTarget forwardingTarget,
            ForwardedDelivery registeredDelivery,
            ForwardingDeliveryDTO deliveryDTO,
            List<String> recipientEmails,
            Map<String, UUID> mapRecipientWithDeliveryShareUuid) {
        // Builds one SenderDeliveryDTO per recipient, pairing the email with its forwarded share
        // UUID, in the map's iteration order.
        List<SenderDeliveryDTO> senderDeliveries = mapRecipientWithDeliveryShareUuid.entrySet().stream()
                .map(e -> new SenderDeliveryDTO(e.getKey(), e.getValue()))
                .toList();
        var sendResult = forwardingTarget.sendDelivery(registeredDelivery, deliveryDTO.suppressNotification(), senderDeliveries);

        if (sendResult.isLeft()) {
            log.error("Delivery finalization failed for {} recipient(s) [delivery {}]: {}",
                    recipientEmails.size(), registeredDelivery.id(), sendResult.getLeft());
            // A failure is rewrapped as NOT_TRANSMITTED with the target's error as cause, while a
            // success is returned unchanged.
            return Result.fail(ForwardingDomainError.from(
                    ForwardingErrorCode.NOT_TRANSMITTED,
                    sendResult.getLeft()
            ));
        }

        return sendResult;
    }

}
