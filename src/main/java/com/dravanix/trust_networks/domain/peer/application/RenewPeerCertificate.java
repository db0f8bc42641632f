/*
 * Renews the peer's registry certificate by getting a new identity key, sending its signing
 * request to the registry and swapping it in as the active key. renew acts only when the active
 * certificate reports that renewal is due, and it hands off to renewUrl when the configured base
 * URL no longer matches the one stored with the active key. renewUrl can also be called on its own
 * and checks only the URL. Both paths run under one shared lock and end in activateNewKey, which
 * records the new key's registration and activation and the old key's invalidation in a single
 * transaction.
 */
package com.dravanix.trust_networks.domain.peer.application;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;
import static com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError.INVALID_CERTIFICATE_RECEIVED;
import static com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError.INVALID_CSR_GENERATION;
import static com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError.NOT_ACTIVE;
import static com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError.RENEWAL_NOT_DUE;

import com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent.Activated;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent.Invalidated;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent.Registered;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrations;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrations.PeerRenewalResult;
import com.dravanix.trust_networks.domain.peer.model.SignedCertificate;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import io.vavr.control.Either;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@RequiredArgsConstructor
public class RenewPeerCertificate {

  private static final Logger log = LogManager.getLogger(RenewPeerCertificate.class);

  /**
   * The lock is static, so it is shared by all instances and two renewals can never each create
   * and activate a key at the same time. renew calls renewUrl while holding it, which works
   * because Java monitors are reentrant.
   */
  private static final Object LOCK = new Object();

  private final PeerConfiguration peerConfiguration;
  private final PeerIdentityKeys peerIdentityKeys;
  private final PeerRegistrations peerRegistrations;
  private final TransactionTemplate transactionTemplate;

  /**
   * Renews the peer's certificate if renewal is due. Delegates to {@link #renewUrl()} when the
   * configured base URL differs from the one of the active key.
   */
  public Either<PeerCertificateRenewalError, PeerIdentityKey> renew() {
    synchronized (LOCK) {
      var optActiveKey = peerIdentityKeys.getActive();
      if (optActiveKey.isEmpty()) {
        return fail(NOT_ACTIVE);
      }

      var activeKey = optActiveKey.get();
      if (!activeKey.getSignedCertificate().shouldRenew()) {
        return fail(RENEWAL_NOT_DUE);
      }

      if (!Objects.equals(peerConfiguration.getBaseUrl(), activeKey.getBaseUrl())) {
        return renewUrl();
      }

      // The active key's base URL is used here; at this point it equals the configured one.
      var optNewKey =
          PeerIdentityKey.getOrCreateIdentityKey(
              peerIdentityKeys,
              peerConfiguration.getHostname(),
              peerConfiguration.getCustomerId(),
              activeKey.getBaseUrl());
      // An empty key is reported as INVALID_CSR_GENERATION before the registry is contacted.
      if (optNewKey.isEmpty()) {
        return fail(INVALID_CSR_GENERATION);
      }

      var renewal =
          peerRegistrations.renew(
              optNewKey.get().getCertificateSignRequest(), activeKey);

      // The registry's error is passed through unchanged, and the new key stays unactivated.
      if (renewal.isLeft()) {
        return fail(renewal.getLeft());
      }
      return activateNewKey(optNewKey.get(), activeKey, renewal.get());
    }
  }

  /** Renews the peer's certificate with the current base URL. */
  public Either<PeerCertificateRenewalError, PeerIdentityKey> renewUrl() {
    synchronized (LOCK) {
      var optActiveKey = peerIdentityKeys.getActive();
      if (optActiveKey.isEmpty()) {
        return fail(NOT_ACTIVE);
      }

      var activeKey = optActiveKey.get();
      // Matching URLs return RENEWAL_NOT_DUE. This path never checks the certificate's due date.
      if (Objects.equals(peerConfiguration.getBaseUrl(), activeKey.getBaseUrl())) {
        return fail(RENEWAL_NOT_DUE);
      }

      var optNewKey =
          PeerIdentityKey.getOrCreateIdentityKey(
              peerIdentityKeys,
              peerConfiguration.getHostname(),
              peerConfiguration.getCustomerId(),
              peerConfiguration.getBaseUrl());
      if (optNewKey.isEmpty()) {
        return fail(INVALID_CSR_GENERATION);
      }

      var renewal =
          peerRegistrations.renewWithUrlChange(
              optNewKey.get().getCertificateSignRequest(), activeKey, peerConfiguration.getBaseUrl());

      if (renewal.isLeft()) {
        return fail(renewal.getLeft());
      }
      return activateNewKey(optNewKey.get(), activeKey, renewal.get());
    }
  }

  private Either<PeerCertificateRenewalError, PeerIdentityKey> activateNewKey(
      PeerIdentityKey.Created newKey,
      PeerIdentityKey.Active oldActiveKey,
      PeerRenewalResult renewResult) {
    // The certificate is parsed before the transaction starts, so an unusable certificate leaves
    // every key unchanged.
    var newCertificate = SignedCertificate.from(renewResult.certificate());
    if (newCertificate.isLeft()) {
      return fail(INVALID_CERTIFICATE_RECEIVED);
    }

    return transactionTemplate.execute(
        status -> {
          // The new key is registered under the old key's peer id. Registration, activation and
          // invalidation commit together or roll back together, so no state without an active key
          // is ever committed.
          peerIdentityKeys.trigger(Registered.now(newKey.getId(), oldActiveKey.getPeerId()));

          var newActiveKey =
              peerIdentityKeys.trigger(
                  Activated.now(newKey.getId(), newCertificate.get()));

          peerIdentityKeys.trigger(Invalidated.now(oldActiveKey.getId()));

          return success(newActiveKey);
        });
  }
}
