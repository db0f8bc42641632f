/*
 * Port that persists domain exchanges. recordExchange takes the same four values that a
 * PeerExchanged event carries, so an event can be passed on one field at a time.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.time.Instant;

public interface PeerExchangeLog {

  /**
   * Records an exchange of email domains with another peer server.
   *
   * @param domain the domain that was exchanged
   * @param serverUrl the URL of the other peer server
   * @param occurredAt when the exchange occurred
   * @param direction whether the request was sent to or received from the peer
   */
  void recordExchange(String domain, String serverUrl, Instant occurredAt,
      ExchangeDirection direction);
}
