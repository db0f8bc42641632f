/*
 * Models an identity key as a sealed set of states. Created holds a keypair and CSR for a base
 * URL, Registered adds a PeerId, and Active replaces the CSR with a signed certificate; Invalid
 * keeps only the id, the keypair and a time. Created.registered and Registered.active carry the
 * id, keypair and base URL forward between states. getOrCreateIdentityKey reuses a Created key for
 * the same base URL; otherwise it builds a new one and stores it by triggering a Created event on
 * PeerIdentityKeys.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.vavr.control.Either;

import java.security.KeyPair;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/** Represents the identity key of a peer server. */
public sealed interface PeerIdentityKey
    permits
        PeerIdentityKey.Created,
        PeerIdentityKey.ActiveOrRegistered,
        PeerIdentityKey.Invalid {

  PeerIdentityKeyId getId();

  KeyPair getKeyPair();

  /**
   * Gets or creates our identity key.
   *
   * <ul>
   *   <li>If a created key for the given base URL already exists: Returns it.
   *   <li>Otherwise: Generates a new keypair and CSR, persists them, and returns the created key.
   *   <li>Returns empty if keypair or CSR generation fails, or if the persisted key is not in the
   *       created state.
   * </ul>
   */
  static Optional<Created> getOrCreateIdentityKey(
      final PeerIdentityKeys peerIdentityKeys,
      final String hostname,
      final String customerId,
      final String ownBaseUrl) {
    // Only keys still in the Created state count. A Registered or Active key with the same URL is
    // skipped, so a new key gets generated in that case. Objects.equals also tolerates a null base
    // URL on either side.
    final Optional<Created> existing =
        peerIdentityKeys.getAll().stream()
            .filter(Created.class::isInstance)
            .map(Created.class::cast)
            .filter(key -> Objects.equals(ownBaseUrl, key.getBaseUrl()))
            .findFirst();
    if (existing.isPresent()) {
      return existing;
    }
    // A key-generation failure becomes an empty result and the Left value is discarded, so callers
    // cannot tell which step failed.
    final Either<?, KeyPair> keyPairResult = ECKeyPairGenerator.generate();
    if (keyPairResult.isLeft()) {
      return Optional.empty();
    }
    final KeyPair keyPair = keyPairResult.get();
    // Nothing has been stored before this point, so a CSR failure leaves the store unchanged.
    final Either<?, CertificateSignRequest> csrResult =
        CertificateSignRequest.generate(hostname, customerId, keyPair);
    if (csrResult.isLeft()) {
      return Optional.empty();
    }
    final PeerIdentityKeyEvent.Created event =
        PeerIdentityKeyEvent.Created.now(keyPair, csrResult.get(), ownBaseUrl);
    // The store applies the event and returns the resulting key; if that key is not Created, the
    // method returns empty even though the event was already triggered.
    final PeerIdentityKey key = peerIdentityKeys.trigger(event);
    return key instanceof Created created ? Optional.of(created) : Optional.empty();
  }

  /** A new identity key has been created but not yet registered. */
  @Value
  @AllArgsConstructor(access = AccessLevel.PRIVATE)
  class Created implements PeerIdentityKey {
    PeerIdentityKeyId id;
    KeyPair keyPair;
    CertificateSignRequest certificateSignRequest;
    String baseUrl;

    public static PeerIdentityKey.Created from(
        final PeerIdentityKeyId id,
        final KeyPair keyPair,
        final CertificateSignRequest certificateSignRequest,
        final String baseUrl) {
      return new PeerIdentityKey.Created(id, keyPair, certificateSignRequest, baseUrl);
    }

    /**
     * Moves to Registered and keeps the CSR; the PeerId must come from the caller because Created
     * has none.
     */
    public Registered registered(final PeerId peerId) {
      return PeerIdentityKey.Registered.from(
          id, keyPair, certificateSignRequest, peerId, baseUrl);
    }
  }

  /**
   * Groups the two states that carry a PeerId, so callers can read it without checking whether a
   * certificate exists yet.
   */
  sealed interface ActiveOrRegistered extends PeerIdentityKey permits Registered, Active {

    PeerId getPeerId();
  }

  /** The identity key has been registered but has no certificate yet. */
  @Value
  @AllArgsConstructor(access = AccessLevel.PRIVATE)
  class Registered implements ActiveOrRegistered {
    PeerIdentityKeyId id;
    KeyPair keyPair;
    CertificateSignRequest certificateSignRequest;
    PeerId peerId;
    String baseUrl;

    public static PeerIdentityKey.Registered from(
        final PeerIdentityKeyId id,
        final KeyPair keyPair,
        final CertificateSignRequest certificateSignRequest,
        final PeerId peerId,
        final String baseUrl) {
      return new PeerIdentityKey.Registered(id, keyPair, certificateSignRequest, peerId, baseUrl);
    }

    /**
     * Activation drops the CSR, and the new Active key starts with no lastEventAt.
     */
    public Active active(final SignedCertificate signedCertificate) {
      return PeerIdentityKey.Active.from(id, keyPair, peerId, signedCertificate, baseUrl);
    }
  }

  /** The identity key has a signed certificate. */
  @Value
  @AllArgsConstructor(access = AccessLevel.PRIVATE)
  class Active implements ActiveOrRegistered {
    PeerIdentityKeyId id;
    KeyPair keyPair;
    PeerId peerId;
    SignedCertificate signedCertificate;
    String baseUrl;
    /**
     * Only the private all-args constructor can set this. The public factory always passes null,
     * and getLastEventAt wraps the value in an Optional.
     */
    @Nullable UniformPreciseTime lastEventAt;

    public static PeerIdentityKey.Active from(
        final PeerIdentityKeyId id,
        final KeyPair keyPair,
        final PeerId peerId,
        final SignedCertificate signedCertificate,
        final String baseUrl) {
      return new PeerIdentityKey.Active(id, keyPair, peerId, signedCertificate, baseUrl, null);
    }

    public Optional<UniformPreciseTime> getLastEventAt() {
      return Optional.ofNullable(lastEventAt);
    }
  }

  /** The identity key has been invalidated. */
  @Value
  @AllArgsConstructor(access = AccessLevel.PRIVATE)
  class Invalid implements PeerIdentityKey {
    PeerIdentityKeyId id;
    KeyPair keyPair;
    @Nullable UniformPreciseTime invalidAt;

    public static PeerIdentityKey.Invalid from(
        final PeerIdentityKeyId id, final KeyPair keyPair, final UniformPreciseTime invalidAt) {
      return new PeerIdentityKey.Invalid(id, keyPair, invalidAt);
    }

    /**
     * Returns empty when invalidAt is null.
     */
    public Optional<UniformPreciseTime> getInvalidAt() {
      return Optional.ofNullable(invalidAt);
    }
  }
}
