/*
 * Immutable event for one domain exchange with another peer server; @NullMarked makes every
 * component non-null by default for nullness checkers. The sent and received factories fix the
 * direction, so callers supply only the domain, the server URL and the time. The four components
 * match the parameters of PeerExchangeLog.recordExchange one to one.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.time.Instant;

import org.jspecify.annotations.NullMarked;

/**
 * Event when email domains are exchanged with another peer server.
 *
 * @param domain the domain that was exchanged
 * @param serverUrl the URL of the other peer server
 * @param occurredAt when the exchange occurred
 * @param direction whether the request was sent to or received from the peer
 */
@NullMarked
public record PeerExchanged(
    String domain, String serverUrl, Instant occurredAt, ExchangeDirection direction) {

  /**
   * Creates an event for when we sent a domain to a peer server.
   *
   * @param domain the domain that was sent
   * @param serverUrl the URL of the peer server
   * @param occurredAt when the exchange occurred
   * @return the peer exchanged event
   */
  public static PeerExchanged sent(
      final String domain, final String serverUrl, final Instant occurredAt) {
    // The direction is always SENT here, and the timestamp is stored as given rather than read
    // from a clock.
    return new PeerExchanged(domain, serverUrl, occurredAt, ExchangeDirection.SENT);
  }

  /**
   * Creates an event for when we received a domain from a peer server.
   *
   * @param domain the domain that was received
   * @param serverUrl the URL of the peer server
   * @param occurredAt when the exchange occurred
   * @return the peer exchanged event
   */
  public static PeerExchanged received(
      final String domain, final String serverUrl, final Instant occurredAt) {
    // Same as sent, except the direction is RECEIVED.
    return new PeerExchanged(domain, serverUrl, occurredAt, ExchangeDirection.RECEIVED);
  }
}
