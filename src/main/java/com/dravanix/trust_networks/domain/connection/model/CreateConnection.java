/*
 * Starts a manual connection to a partner URL that no connection uses yet.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.application.ConnectionReader;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.connection.model.events.InitialConnectionCreated;
import com.dravanix.trust_networks.domain.user.model.UserId;

import io.vavr.control.Either;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Stateless check-then-create step. It asks the ConnectionReader whether the partner URL is
 * already in use and, if not, returns an InitialConnectionCreated event. Nothing is stored here.
 */
@Component
public class CreateConnection {

    public Either<ConnectionError, InitialConnectionCreated> createConnection(final UserId createdBy,
            final PartnerUrl partnerUrl, final OpaqueToken ownToken, final ConnectionReader connectionReader) {
        // Any connection the reader finds for this URL blocks creation with
        // CONNECTION_ALREADY_DEFINED_FOR_PARTNERURL.
        if (connectionReader.findByPartnerUrl(partnerUrl).isPresent()) {
            return Result.fail(ConnectionDomainError.from(ConnectionErrorCode.CONNECTION_ALREADY_DEFINED_FOR_PARTNERURL));
        }
        // The new id is a random UUID generated here, so callers never supply one. ownToken and
        // createdBy are passed into the event unchanged.
        return Result.success(InitialConnectionCreated.now(ConnectionId.from(UUID.randomUUID()), createdBy, partnerUrl, ownToken));
    }
}
