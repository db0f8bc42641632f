/*
 * Runs one synchronization step with the FTN registry: a peer that is neither active nor
 * registered gets registered, and otherwise its certificate renewal is attempted. Outcomes are
 * only logged, never returned or thrown, so sync can be called repeatedly. Expected non-events are
 * logged at debug level and real failures at error level.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError;
import com.dravanix.trust_networks.peer.application.SyncWithRegistry;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RegistrationService implements SyncWithRegistry {

  private static final Logger log = LogManager.getLogger(RegistrationService.class);

  private final RegisterPeer registerPeer;
  private final RenewPeerCertificate renewPeerCertificate;

  public void sync() {
    if (!registerPeer.isActiveOrRegistered()) {
      registerPeer();
    } else {
      renewCertificateIfRequired();
    }
  }

  private void registerPeer() {
    log.info("Not registered at FTN registry yet. Registering now...");
    var registration = registerPeer.register();
    if (Result.hasFailed(registration)) {
      log.error("Failed to register at FTN registry: {}", (Object) Result.getFailure(registration));
    } else {
      log.info("Successfully registered at FTN registry.");
    }
  }

  private void renewCertificateIfRequired() {
    var renewal = renewPeerCertificate.renew();
    if (Result.hasSucceeded(renewal)) {
      log.info("Successfully renewed FTN certificate.");
    } else if (Result.getFailure(renewal) == PeerCertificateRenewalError.RENEWAL_NOT_DUE) {
      log.debug("FTN certificate renewal not yet due.");
    } else if (Result.getFailure(renewal) == PeerCertificateRenewalError.NOT_ACTIVE) {
      log.debug("Peer identity key is not active.");
    } else {
      log.error("Failed to renew FTN certificate: {}", (Object) Result.getFailure(renewal));
    }
  }
}
