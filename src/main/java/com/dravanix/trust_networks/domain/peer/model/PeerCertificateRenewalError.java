/*
 * Reasons a peer certificate renewal can stop: the state and due-date checks, token and CSR
 * preparation, the server's certificate, the connection, and a general renewal failure.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum PeerCertificateRenewalError {

  /** Peer is not in ACTIVE state. */
  NOT_ACTIVE,

  /** Certificate renewal not yet required. */
  RENEWAL_NOT_DUE,

  /** Failed to create authentication token. */
  TOKEN_CREATION_FAILED,

  /** Invalid CSR generation. */
  INVALID_CSR_GENERATION,

  /** Invalid certificate received from server. */
  INVALID_CERTIFICATE_RECEIVED,

  /** Connection to peer server failed. */
  CONNECTION_FAILED,

  /** Certificate renewal failed. */
  RENEWAL_FAILED
}
