/*
 * Runs once the application is ready and, when registry sync is enabled, asks the certificate
 * renewal service to reissue the certificate for changed URLs. It then logs the outcome according
 * to the result.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.peer.application.RenewPeerCertificate;
import com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Checks on application startup whether the base URL has changed since the last FTN certificate was issued.
 * If so, renews the certificate with the updated URLs.
 */
@RequiredArgsConstructor
@Component
@Log4j2
public class UrlChangeCheckOnStartup {

    private final RenewPeerCertificate renewPeerCertificate;
    private final TrustNetworkAvailability trustNetworkAvailability;

    /**
     * Runs on a separate executor when async support is enabled, so the renewal call does not hold
     * up startup completion.
     */
    @Async
    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        // With registry sync disabled, no renewal is attempted at all.
        if (!trustNetworkAvailability.isSyncWithRegistryEnabled()) {
            return;
        }
        var result = renewPeerCertificate.renewUrl();

        if (Result.hasSucceeded(result)) {
            log.info("Successfully renewed FTN certificate after base URL change.");
        } else if (Result.getFailure(result) == PeerCertificateRenewalError.NOT_ACTIVE) {
            log.debug("Peer identity key is not active, skipping FTN base URL check.");
        } else if (Result.getFailure(result) != PeerCertificateRenewalError.RENEWAL_NOT_DUE) {
            log.error("Failed to renew FTN certificate after base URL change: {}", Result.getFailure(result));
        }
    }
}
