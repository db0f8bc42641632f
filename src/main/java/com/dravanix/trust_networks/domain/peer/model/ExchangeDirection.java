/*
 * Direction of an exchange with a connected organization: sent or received.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum ExchangeDirection { SENT, RECEIVED }
