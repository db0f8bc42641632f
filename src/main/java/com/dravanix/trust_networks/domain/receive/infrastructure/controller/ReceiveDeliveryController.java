/*
 * Exposes the receiving side of a trust-network delivery as REST endpoints for callers holding
 * ROLE_ESTABLISHED. A delivery is registered first, which also enrols its recipients in the
 * default group, and yields a share. Files, file segments and access descriptors are then added
 * against that share, and the share is sent to its recipients. Except for registration, every
 * endpoint first checks through PartnerOwnsShare that the caller's partner owns the share,
 * answering 403 otherwise. Each handler turns the Either or Optional result of its service into an
 * HTTP status: failures become 500, and successes become 201, or 200 for a segment commit.
 */
package com.dravanix.trust_networks.domain.receive.infrastructure.controller;

import com.dravanix.dto.rest.wrapper.SegmentRESTWrapper;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.FileNodePublicDTO;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileRegistrationDTO;
import com.dravanix.trust_networks.domain.receive.application.PartnerOwnsShare;
import com.dravanix.trust_networks.domain.receive.application.RegisterAccessDescriptorForForwardedDelivery;
import com.dravanix.trust_networks.domain.receive.application.RegisterFileForForwardedDelivery;
import com.dravanix.trust_networks.domain.receive.application.RegisterForwardedDelivery;
import com.dravanix.trust_networks.domain.receive.application.RegisterRecipientUsersInFTNDefaultGroup;
import com.dravanix.trust_networks.domain.receive.application.SegmentForFileForwardedDelivery;
import com.dravanix.trust_networks.domain.receive.application.SendForwardedDelivery;
import com.dravanix.trust_networks.domain.receive.application.dto.ReceiveAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto.SendDeliveryRequestDTO;
import com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto.SendDeliveryResponseDTO;
import com.dravanix.util.LogMaskingUtil;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.InputStream;

import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerExchanged;
import java.time.Instant;
import org.springframework.context.ApplicationEventPublisher;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(ReceiveDeliveryController.RECEIVE_DELIVERY_PATH_PREFIX)
@RequiredArgsConstructor
@Log4j2
@Tag(name = "Receive delivery", description = "api for receiving deliveries from partners over the trust network")
public class ReceiveDeliveryController {

    public static final String RECEIVE_DELIVERY_PATH_PREFIX = "/api/trustnetworks/v1/receive-delivery";

    private final RegisterForwardedDelivery registerForwardedDelivery;

    private final SendForwardedDelivery sendForwardedDelivery;

    private final RegisterFileForForwardedDelivery registerFileForForwardedDelivery;

    private final SegmentForFileForwardedDelivery segmentForFileForwardedDelivery;

    private final RegisterAccessDescriptorForForwardedDelivery registerAccessDescriptorForForwardedDelivery;

    private final RegisterRecipientUsersInFTNDefaultGroup registerRecipientUsersInFTNDefaultGroup;

    private final PartnerOwnsShare partnerOwnsShare;

    private final ApplicationEventPublisher eventPublisher;

    /**
     * Registration has no ownership check, since the share it returns does not exist until this
     * call succeeds.
     */
    @PostMapping("/register")
    @ResponseStatus(HttpStatus.CREATED)
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<DeliveryShareDTO> registerDelivery(
            @RequestBody final ForwardingDeliveryDTO forwardingDeliveryDTO) {
        log.info("Received delivery [{}]", forwardingDeliveryDTO.originalUuid());

        // Both lists must be present; a null list is answered with 400 before any user or delivery
        // is created.
        if (forwardingDeliveryDTO.recipients() == null || forwardingDeliveryDTO.messageAccessDescriptors() == null) {
            log.warn("Rejecting delivery registration [{}]: recipients or message access descriptors list is missing",
                    forwardingDeliveryDTO.originalUuid());
            return ResponseEntity
                    .status(HttpStatus.BAD_REQUEST)
                    .body(null);
        }

        // Automatically add received users to the ftn default group, if not existing
        // yet, they will be created as well
        this.registerRecipientUsersInFTNDefaultGroup.createNewUsersAndAddToTrustNetworkDefaultGroup(forwardingDeliveryDTO.recipients());

        final var result = registerForwardedDelivery.register(forwardingDeliveryDTO);

        // A failed registration becomes 500 with an empty body, and no exchange event is
        // published.
        if (result.isLeft()) {
            log.error("Failed to register delivery: {}", result.getLeft());
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(null);
        }

        log.info("Successfully registered delivery [{}]", forwardingDeliveryDTO.originalUuid());
        // A delivery from a peer is an exchange with the sender's domain; the principal's name is the peer URL.
        var authentication = SecurityContextHolder.getContext().getAuthentication();
        // The event is only published for partners authenticated as a Peer, and only when a domain
        // can be taken from the sender address; otherwise registration still succeeds silently.
        if (authentication != null && authentication.getDetails() instanceof AuthenticatedPartner.Peer) {
            EmailDomain.ofAddress(forwardingDeliveryDTO.sender()).ifPresent(domain -> eventPublisher.publishEvent(
                    PeerExchanged.received(domain.getValue(), authentication.getName(), Instant.now())));
        }
        return ResponseEntity
                .status(HttpStatus.CREATED)
                .body(result.get());
    }

    /**
     * The response is 403 if the caller does not own the share, 500 if sending failed, 400 if the
     * service returned an empty Optional, and otherwise 201 with the recipient deliveries.
     */
    @PostMapping("/send")
    @ResponseStatus(HttpStatus.CREATED)
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<SendDeliveryResponseDTO> sendDelivery(
            @RequestBody final SendDeliveryRequestDTO sendDeliveryRequestDto) {
        final var deliveryShareDTOId = sendDeliveryRequestDto.deliveryShareId();
        final var suppressNotifications = sendDeliveryRequestDto.suppressNotification();

        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The authentication is read from the security context here, so a missing one is treated
        // as not owning the share.
        if (authentication == null || !ownsShareOf(authentication, deliveryShareDTOId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        // The share id comes straight from the request body and may be null, so the log prints it
        // explicitly.
        log.info("Sending deliveries for delivery share: {}", deliveryShareDTOId != null ? deliveryShareDTOId : "null");
        final var result = sendForwardedDelivery.sendDelivery(deliveryShareDTOId, suppressNotifications, sendDeliveryRequestDto.senderDeliveries());

        if (result.isLeft()) {
            log.error("Failed to send delivery: {}", result.getLeft());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }

        // An empty Optional means the send ran without error but produced nothing, which is
        // reported to the partner as a bad request, not a server error.
        if (result.get().isEmpty()) {
            log.warn("Delivery sending was unsuccessful for delivery share: {}", deliveryShareDTOId);
            return ResponseEntity
                    .status(HttpStatus.BAD_REQUEST)
                    .build();
        }

        log.info("Successfully sent delivery for delivery share: {}", deliveryShareDTOId);
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(new SendDeliveryResponseDTO(result.get().get()));
    }

    /**
     * Registers a file in the given share for the owning partner, answering 201 with the file's
     * public data or 500 when registration fails.
     */
    @PostMapping("/{deliveryShareUuid}/file")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<FileNodePublicDTO> createFileInFolder(@PathVariable final String deliveryShareUuid,
            @RequestBody final ForwardingFileRegistrationDTO fileToRegister, final Authentication authentication) {
        if (!ownsShareOf(authentication, deliveryShareUuid)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        final var result = registerFileForForwardedDelivery.register(deliveryShareUuid, fileToRegister);
        if (result.isRight()) {
            return ResponseEntity.status(HttpStatus.CREATED).body(result.get());
        } else {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Uploads one multipart segment of a file; the file UUID is the accessible checked for
     * ownership.
     */
    @PostMapping("/file/{fileUuid}/segment/{segmentNumber}")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<Void> createSegmentForFile(@PathVariable final String fileUuid,
            @PathVariable final int segmentNumber, @RequestParam("files") final MultipartFile fileSegment,
            @RequestParam(value = "contentLength", required = false) Long segmentContentLength) throws IOException {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !ownsShareOf(authentication, fileUuid)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // The segment stream is opened in try-with-resources, so it is closed once upload returns,
        // and an IOException from opening it propagates out of the handler.
        try (final InputStream inputStream = fileSegment.getInputStream()) {
            final var realContentLength = fileSegment.getSize();
            // If the partner gives no contentLength, the received part's size is used for both
            // lengths. For example, a 4096-byte part without the parameter is uploaded with both
            // values set to 4096.
            if (segmentContentLength == null) {
                segmentContentLength = realContentLength;
            }
            final var result = segmentForFileForwardedDelivery.upload(fileUuid, segmentNumber, inputStream, realContentLength, segmentContentLength);
            // Upload reports failure by returning a present Optional; an empty Optional means the
            // segment was stored.
            if (result.isPresent()) {
                log.error("Failed to upload segment content: {}", result.get());
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
            } else {
                return ResponseEntity.status(HttpStatus.CREATED).build();
            }
        }
    }

    /**
     * Confirms an uploaded segment using the transfer hash and length from the wrapped segment,
     * answering 200 on success.
     */
    @PostMapping("/file/{fileUuid}/segment/{segmentNumber}/commit")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<Void> commitUploadedSegment(@PathVariable final String fileUuid, @PathVariable final int segmentNumber,
            @RequestBody final SegmentRESTWrapper segmentWrapper) {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !ownsShareOf(authentication, fileUuid)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        final var segment = segmentWrapper.getSegment();
        try {
            final var error = segmentForFileForwardedDelivery.commit(fileUuid, segmentNumber, segment.getTransferHash(),
                    segment.getTransferLength());
            // Failure can arrive either as a present Optional or as a thrown exception; both are
            // logged with the segment number and file UUID and become 500.
            if (error.isPresent()) {
                log.error("Failed to commit segment {} for file {}: {}", segmentNumber, fileUuid, error.get());
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
            }
            return ResponseEntity.ok().build();
        } catch (final Exception e) {
            log.error("Failed to commit segment {} for file {}: {}", segmentNumber, fileUuid, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Registers an access descriptor for one user on an accessible the partner owns; the email is
     * anonymized in every log line.
     */
    @PostMapping("/access-descriptor/{accessibleUuid}/{userEmail}")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<Void> createAccessDescriptorByAccessibleUuid(@PathVariable final String accessibleUuid,
            @PathVariable final String userEmail, @RequestBody final ReceiveAccessDescriptorDTO accessDescriptorDTO,
            final Authentication authentication) {
        if (!ownsShareOf(authentication, accessibleUuid)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        log.info("Registering access descriptor for accessible: {} and user: [{}]", accessibleUuid,
                LogMaskingUtil.anonymizeEmail(userEmail));
        final var result = registerAccessDescriptorForForwardedDelivery.register(accessibleUuid, userEmail,
                accessDescriptorDTO);
        if (result.isLeft()) {
            log.error("Failed to register access descriptor: {}", result.getLeft());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        } else {
            log.info("Successfully registered access descriptor for accessible: {} and user: [{}]",
                    accessibleUuid, LogMaskingUtil.anonymizeEmail(userEmail));
            return ResponseEntity.status(HttpStatus.CREATED).build();
        }
    }

    // Deliveries may only be sent, and files and access descriptors only be added,
    // by the peer that owns the delivery share -- which ROLE_ESTABLISHED alone does not enforce
    private boolean ownsShareOf(final Authentication authentication, final String accessibleUuid) {
        // Only callers whose authentication details are an AuthenticatedPartner can pass; any
        // other details type makes this false and the endpoint answers 403.
        return authentication.getDetails() instanceof AuthenticatedPartner partner
                && this.partnerOwnsShare.ofAccessible(partner, accessibleUuid);
    }
}
