/*
 * Lifecycle states of a connection, used by repository queries that filter connections by state.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

public enum ConnectionState {
    PENDING_PARTNER_TOKEN,
    READY_TO_TEST,
    ESTABLISHED,
    DELETED,
    PARTNER_DELETED
}
