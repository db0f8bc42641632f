/*
 * Defines the closed set of events recorded for a peer identity key, each carrying the key's id
 * and the time it was built. Because the interface is sealed, a switch over these four records can
 * be exhaustive. Every record's constructor is private, so its static now factory is the only way
 * to create one and always stamps the current time.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.security.KeyPair;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

public sealed interface PeerIdentityKeyEvent extends DomainEvent
    permits PeerIdentityKeyEvent.Created, PeerIdentityKeyEvent.Registered,
            PeerIdentityKeyEvent.Activated, PeerIdentityKeyEvent.Invalidated {
 PeerIdentityKeyId getPeerIdentityKeyId();

 /**
  * Every event for the same key reports the same aggregate id, namely the UUID inside its key id.
  */
 default UUID getAggregateId() {
  return getPeerIdentityKeyId().getId();
 }

 @Value
 @AllArgsConstructor(access = AccessLevel.PRIVATE)
 class Created implements PeerIdentityKeyEvent {
  /**
   * Only Created mints a fresh key id; the other events must be given an existing one.
   */
  public static Created now(final KeyPair keyPair, final CertificateSignRequest certificateSignRequest,
      final String baseUrl) {
   return new Created(PeerIdentityKeyId.create(), keyPair, certificateSignRequest, baseUrl,
       UniformPreciseTime.now());
  }

  /**
   * Because it is initialized inline, Lombok leaves this field out of the all-args constructor, so
   * each instance gets a new random id even when its other data matches.
   */
  UUID eventId = UUID.randomUUID();

  PeerIdentityKeyId peerIdentityKeyId;
  KeyPair keyPair;
  CertificateSignRequest certificateSignRequest;
  String baseUrl;
  UniformPreciseTime when;
 }

 @Value
 @AllArgsConstructor(access = AccessLevel.PRIVATE)
 class Registered implements PeerIdentityKeyEvent {
  public static Registered now(PeerIdentityKeyId peerIdentityKeyId, PeerId peerId) {
   return new Registered(peerIdentityKeyId, peerId, UniformPreciseTime.now());
  }


  UUID eventId = UUID.randomUUID();

  PeerIdentityKeyId peerIdentityKeyId;
  PeerId peerId;
  UniformPreciseTime when;
 }

 @Value
 @AllArgsConstructor(access = AccessLevel.PRIVATE)
 class Activated implements PeerIdentityKeyEvent {
  public static Activated now(PeerIdentityKeyId peerIdentityKeyId, SignedCertificate signedCertificate) {
   return new Activated(peerIdentityKeyId, signedCertificate, UniformPreciseTime.now());
  }


  UUID eventId = UUID.randomUUID();

  PeerIdentityKeyId peerIdentityKeyId;
  SignedCertificate signedCertificate;
  UniformPreciseTime when;
 }

 @Value
 @AllArgsConstructor(access = AccessLevel.PRIVATE)
 class Invalidated implements PeerIdentityKeyEvent {
  public static Invalidated now(PeerIdentityKeyId peerIdentityKeyId) {
   return new Invalidated(peerIdentityKeyId, UniformPreciseTime.now());
  }


  UUID eventId = UUID.randomUUID();

  PeerIdentityKeyId peerIdentityKeyId;
  UniformPreciseTime when;
 }
}
