/*
 * Accepts POST requests in which an authenticated partner reports remote pending access
 * descriptors. It passes the request body and the partner identity to
 * StoreRemotePendingAccessDescriptorService and turns the service's Either-style result into an
 * HTTP status. The security layer must have placed an AuthenticatedPartner in the authentication
 * details; if it has not, the request gets 401 before the service is called. A Left result is
 * logged and answered with 403 or 400, and a Right result gets an empty 200.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.controller;

import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.e2ee_access.application.StoreRemotePendingAccessDescriptorService;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableDeliveryDTO;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.util.LogMaskingUtil;

import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Inbound endpoint on which a trusted partner announces pending encryption releases.
 * <p>
 * Only partners holding the {@code ESTABLISHED} authority may report pending releases.
 */
@RestController
@AllArgsConstructor
@RequestMapping(value = ReleasePendingEncryptionController.RELEASE_PENDING_ENCRYPTION_PATH)
@Tag(name = "Pending Release", description = "API for reporting pending releases")
@Log4j2
public class ReleasePendingEncryptionController {

    public static final String RELEASE_PENDING_ENCRYPTION_PATH = "/api/trustnetworks/v1/release";

    private final StoreRemotePendingAccessDescriptorService storeService;

    @PostMapping("/receive-pending")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<Void> addPendingAccessDescriptor(
        @RequestBody ReleasableDeliveryDTO releasableDeliveryDTO,
        Authentication authentication) {
        // The pattern match both checks and binds the sender. A principal authenticated another
        // way carries different details and is rejected here, even though it passed the authority
        // check.
        if (!(authentication.getDetails() instanceof AuthenticatedPartner sender)) {
            log.warn("Rejecting remote pending access descriptors from ({}): the authentication carries no partner identity", authentication.getName());
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        final var validationResult = storeService.validateAndStore(releasableDeliveryDTO, sender);
        // Left carries a ReceiveDomainError. The response has no body, so the reason is visible
        // only in this log line.
        if (validationResult.isLeft()) {
            var error = validationResult.getLeft();
            log.warn("Validation of remote pending access descriptor failed: {}", error);
            return ResponseEntity.status(toStatus(error))
                .build();
        }
        // This runs only after the service has accepted the report. The e-mail goes through
        // LogMaskingUtil, so the plain address is not written by this log call.
        log.info("Accepted a report of {} remote pending access descriptors for owningUserEmail=[{}]",
            releasableDeliveryDTO.accessDescriptors().size(),
            LogMaskingUtil.anonymizeEmail(releasableDeliveryDTO.owningUserEmail()));
        return ResponseEntity.ok().build();
    }

    private static HttpStatus toStatus(ReceiveDomainError error) {
        // Only ACCESSIBLE_NOT_FORWARDED_TO_RECIPIENT maps to 403. Every other reason, including
        // any reason added later, falls to 400 through default.
        return switch (error.getReason()) {
            case ACCESSIBLE_NOT_FORWARDED_TO_RECIPIENT -> HttpStatus.FORBIDDEN;
            default -> HttpStatus.BAD_REQUEST;
        };
    }
}
