/*
 * Keeps the peer's local record of claimed email domains in step with the registry. Requests, DNS
 * checks and removals first need an active peer identity key and call the registry through
 * RegistryEmailDomainClaim; local state changes only after the registry answers successfully.
 * Status callbacks from the registry look up the stored domain and move it between the requested,
 * active, error and rejected states by triggering events on RegisteredEmailDomains, and the domain
 * that trigger returns becomes the result. An EmailDomainApprovedEvent is published whenever a
 * domain newly becomes active, either at request time or later by callback.
 */
package com.dravanix.trust_networks.domain.peer.application;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.EmailDomainApprovedEvent;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainApprovedByRegistry;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRejectedByRegistry;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRequested;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.ActiveEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.ErrorEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.RejectedEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.RequestedEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomainId;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.RegistryClaimResult;
import com.dravanix.trust_networks.domain.peer.model.RegistryDomainStatus;
import com.dravanix.trust_networks.domain.peer.model.RegistryEmailDomainClaim;
import com.dravanix.trust_networks.domain.peer.model.VerifyDnsChallengeResult;
import com.dravanix.trust_networks.domain.peer.model.error.ClaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.PeerOperationError;
import com.dravanix.trust_networks.domain.peer.model.error.RemoveDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.RequestDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.UnclaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.VerifyDnsChallengeError;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RegisteredEmailDomainService {

  private static final Logger log = LogManager.getLogger(RegisteredEmailDomainService.class);

  private final RegisteredEmailDomains registeredDomains;
  private final PeerIdentityKeys peerIdentityKeys;
  private final RegistryEmailDomainClaim registryEmailDomainClaim;
  private final DomainEventPublisher domainEventPublisher;

  /**
   * Requests a domain claim, registering it locally and talking to the registry. The registry
   * approves the domain outright, rejects it, or hands back a DNS challenge value that is stored
   * with the requested domain.
   */
  public Either<RequestDomainError, RegisteredEmailDomain> requestDomain(
      String rawDomain, UUID claimedBy) {
    EmailDomain domain = EmailDomain.from(rawDomain);

    // The duplicate check runs before the registry is contacted, so any existing local record,
    // whatever its state, fails the request without a registry call.
    if (registeredDomains.getByDomain(domain).isPresent()) {
      return fail(RequestDomainError.DOMAIN_ALREADY_EXISTS);
    }

    // The active key identifies this peer to the registry; without one the registry is never
    // called.
    Optional<PeerIdentityKey.Active> optActiveKey = peerIdentityKeys.getActive();
    if (optActiveKey.isEmpty()) {
      return fail(RequestDomainError.PEER_NOT_REGISTERED);
    }

    var claimResult =
        registryEmailDomainClaim.claimDomain(domain, optActiveKey.get());

    // Registry errors leave no local record behind, so the same domain can be requested again
    // later.
    if (claimResult.isLeft()) {
      return fail(toRequestDomainError(claimResult.getLeft()));
    }

    RegistryClaimResult result = claimResult.get();

    // PENDING stores the challenge value for later DNS verification, APPROVED records the domain
    // as approved and announces it right away, and INVALID records it as rejected. An INVALID
    // answer is still returned as a success, so the caller receives a rejected domain rather than
    // an error.
    var registered = switch (result.status()) {
      case PENDING ->
          registeredDomains.trigger(
              DomainRequested.now(domain, claimedBy, result.dnsChallengeValue()));
      case APPROVED -> {
        var approved =
            registeredDomains.trigger(DomainApprovedByRegistry.now(domain, claimedBy));
        domainEventPublisher.publish(EmailDomainApprovedEvent.now(domain.getValue(), claimedBy));
        yield approved;
      }
      case INVALID -> registeredDomains.trigger(DomainRejectedByRegistry.now(domain, claimedBy));
    };

    return success(registered);
  }

  /**
   * The switch is exhaustive, so adding a ClaimDomainError constant stops compilation here until
   * it is mapped.
   */
  private RequestDomainError toRequestDomainError(ClaimDomainError error) {
    return switch (error) {
      case INVALID_DOMAIN -> RequestDomainError.INVALID_DOMAIN;
      case PUBLIC_DOMAIN -> RequestDomainError.PUBLIC_DOMAIN;
      case DOMAIN_OWNED_BY_OTHER_PEER -> RequestDomainError.DOMAIN_OWNED_BY_OTHER_PEER;
      case REGISTRY_UNAVAILABLE -> RequestDomainError.REGISTRY_UNAVAILABLE;
    };
  }

  /**
   * Handles domain status updates from the registry: updates the domain's status and triggers
   * a notification if it transitions to ACTIVE.
   */
  @Transactional
  public Either<PeerOperationError, RegisteredEmailDomain> updateDomainClaimStatus(
      String rawDomain, RegistryDomainStatus status) {
    // An unknown domain ends here with DOMAIN_NOT_FOUND, which is logged as a warning by the
    // lookup.
    var found = findDomainOrFail(rawDomain);
    if (found.isLeft()) return found;

    // PENDING moves the domain back to requested and APPROVED activates it. INVALID throws because
    // this method carries no reason; rejectDomain and errorDomain take one.
    return switch (status) {
      case PENDING -> applyRevert(found.get());
      case APPROVED -> applyActivation(found.get());
      case INVALID -> throw new IllegalArgumentException(
          "INVALID requires an error reason — use updateDomainClaimStatus(domain, status, errorReason)");
    };
  }

  /** Handles registry-initiated domain rejection notifications. */
  @Transactional
  public Either<PeerOperationError, RegisteredEmailDomain> rejectDomain(
      String rawDomain, String errorReason) {
    var found = findDomainOrFail(rawDomain);
    if (found.isLeft()) return found;
    return applyRejection(found.get(), errorReason);
  }

  /** Handles registry-initiated domain error notifications. */
  @Transactional
  public Either<PeerOperationError, RegisteredEmailDomain> errorDomain(
      String rawDomain, String errorReason) {
    var found = findDomainOrFail(rawDomain);
    if (found.isLeft()) return found;
    return applyError(found.get(), errorReason);
  }

  private Either<PeerOperationError, RegisteredEmailDomain> findDomainOrFail(String rawDomain) {
    EmailDomain domain = EmailDomain.from(rawDomain);
    Optional<RegisteredEmailDomain> optRegistered = registeredDomains.getByDomain(domain);
    if (optRegistered.isEmpty()) {
      log.warn("Domain claim status update for unknown domain '{}'", rawDomain);
      return fail(PeerOperationError.DOMAIN_NOT_FOUND);
    }
    return success(optRegistered.get());
  }

  /**
   * Any non-active state can be activated, and an already active domain is returned unchanged. The
   * event is published only when the state actually changes, so an APPROVED callback delivered
   * twice yields exactly one EmailDomainApprovedEvent.
   */
  private Either<PeerOperationError, RegisteredEmailDomain> applyActivation(
      RegisteredEmailDomain current) {
    RegisteredEmailDomain updated =
        switch (current) {
          case RequestedEmailDomain r -> registeredDomains.trigger(r.activate());
          case ErrorEmailDomain e -> registeredDomains.trigger(e.activate());
          case RejectedEmailDomain r -> registeredDomains.trigger(r.activate());
          case ActiveEmailDomain a -> a;
        };
    if (!(current instanceof ActiveEmailDomain)) {
      domainEventPublisher.publish(
          EmailDomainApprovedEvent.now(updated.getDomain().getValue(), updated.getClaimedBy()));
    }
    return success(updated);
  }

  /**
   * Requested and active domains move to error, and an existing error is recorded again with the
   * new reason. A rejected domain stays rejected and the reason is dropped.
   */
  private Either<PeerOperationError, RegisteredEmailDomain> applyError(
      RegisteredEmailDomain current, String errorReason) {
    return success(
        switch (current) {
          case RequestedEmailDomain r -> registeredDomains.trigger(r.error(errorReason));
          case ActiveEmailDomain a -> registeredDomains.trigger(a.error(errorReason));
          case ErrorEmailDomain e -> registeredDomains.trigger(e.reError(errorReason));
          case RejectedEmailDomain r -> r;
        });
  }

  /**
   * Rejection is reachable from every other state. An already rejected domain is returned
   * unchanged and keeps its earlier reason.
   */
  private Either<PeerOperationError, RegisteredEmailDomain> applyRejection(
      RegisteredEmailDomain current, String errorReason) {
    return success(
        switch (current) {
          case RequestedEmailDomain r -> registeredDomains.trigger(r.reject(errorReason));
          case ActiveEmailDomain a -> registeredDomains.trigger(a.reject(errorReason));
          case ErrorEmailDomain e -> registeredDomains.trigger(e.reject(errorReason));
          case RejectedEmailDomain r -> r;
        });
  }

  /**
   * Reverting returns active, error and rejected domains to requested; a domain that is already
   * requested is left as is.
   */
  private Either<PeerOperationError, RegisteredEmailDomain> applyRevert(
      RegisteredEmailDomain current) {
    return success(
        switch (current) {
          case ActiveEmailDomain a -> registeredDomains.trigger(a.revert());
          case ErrorEmailDomain e -> registeredDomains.trigger(e.revert());
          case RejectedEmailDomain r -> registeredDomains.trigger(r.revert());
          case RequestedEmailDomain r -> r;
        });
  }

  /** Verifies a domain's DNS challenge with the registry. */
  public Either<VerifyDnsChallengeError, VerifyDnsChallengeResult> verifyDnsChallenge(
      String rawDomain) {
    EmailDomain domain = EmailDomain.from(rawDomain);

    Optional<PeerIdentityKey.Active> optActiveKey = peerIdentityKeys.getActive();
    if (optActiveKey.isEmpty()) {
      return fail(VerifyDnsChallengeError.PEER_NOT_REGISTERED);
    }

    var verification =
        registryEmailDomainClaim.verifyDnsChallenge(domain, optActiveKey.get());

    // On success, transition ErrorEmailDomain back to RequestedEmailDomain
    verification.forEach(res -> revertErrorDomainToRequested(domain));

    return verification;
  }

  /**
   * Only a domain in the error state is reverted. Requested, active, rejected or unknown domains
   * are left alone.
   */
  private void revertErrorDomainToRequested(EmailDomain domain) {
    var optDomain = registeredDomains.getByDomain(domain);
    if (optDomain.isPresent() && optDomain.get() instanceof ErrorEmailDomain errorDomain) {
      registeredDomains.trigger(errorDomain.revert());
    }
  }

  /**
   * Removes a domain claim from the registry and the local system.
   */
  public Either<RemoveDomainError, Void> removeDomain(RegisteredEmailDomainId id) {
    Optional<RegisteredEmailDomain> optRegisteredDomain = registeredDomains.getById(id);

    if (optRegisteredDomain.isEmpty()) {
      return fail(RemoveDomainError.DOMAIN_NOT_FOUND);
    }

    Optional<PeerIdentityKey.Active> optActiveKey = peerIdentityKeys.getActive();
    if (optActiveKey.isEmpty()) {
      return fail(RemoveDomainError.PEER_NOT_REGISTERED);
    }

    // The registry is unclaimed first; if that fails, the local record is kept so the removal can
    // be retried. The local removal happens only after the registry confirms.
    var unclaimResult =
        registryEmailDomainClaim.unclaimDomain(
            optRegisteredDomain.get().getDomain(), optActiveKey.get());

    if (unclaimResult.isLeft()) {
      return fail(toRemoveDomainError(unclaimResult.getLeft()));
    }

    registeredDomains.trigger(optRegisteredDomain.get().remove());
    // A Void result can only be null, so success carries no value.
    return success(null);
  }

  /**
   * The mapping is exhaustive over UnclaimDomainError, so a new constant must be added here.
   */
  private RemoveDomainError toRemoveDomainError(UnclaimDomainError error) {
    return switch (error) {
      case INVALID_DOMAIN -> RemoveDomainError.INVALID_DOMAIN;
      case REGISTRY_UNAVAILABLE -> RemoveDomainError.REGISTRY_UNAVAILABLE;
    };
  }

  public Optional<RegisteredEmailDomain> findById(RegisteredEmailDomainId id) {
    return registeredDomains.getById(id);
  }

  public List<RegisteredEmailDomain> listAll() {
    return registeredDomains.getAll();
  }
}
