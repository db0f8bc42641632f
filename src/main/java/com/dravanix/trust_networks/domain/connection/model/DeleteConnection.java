/*
 * Deletes a connection in any state.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionDeleted;

import io.vavr.control.Either;

import org.springframework.stereotype.Component;

/**
 * Turns any Connection into a ConnectionDeleted event carrying only its id. The caller performs
 * the actual removal.
 */
@Component
public class DeleteConnection {

    /**
     * No check runs, so this always returns success despite the error type in its signature.
     */
    public Either<ConnectionError, ConnectionDeleted> delete(final Connection connection) {
        return Result.success(ConnectionDeleted.now(connection.getConnectionId()));
    }
}
