/*
 * Identifies a connection by its UUID; equality compares the UUID.
 */
package com.dravanix.trust_networks.domain.connection.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConnectionId {

    @NonNull UUID id;

    public static ConnectionId from(final UUID id) {
        return new ConnectionId(id);
    }
}
