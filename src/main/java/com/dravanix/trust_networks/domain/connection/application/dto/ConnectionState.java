/*
 * Coarse state reported in ValidateOwnTokenResult; every connectable connection that is not
 * established counts as PENDING.
 */
package com.dravanix.trust_networks.domain.connection.application.dto;

public enum ConnectionState {
    PENDING,
    ESTABLISHED
}
