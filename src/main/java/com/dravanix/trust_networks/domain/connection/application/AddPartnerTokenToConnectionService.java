/*
 * Stores the partner's token on a connection that is waiting for one, then tries to establish that
 * connection. After the admin check, the token string is parsed and the connection is loaded; it
 * must be a PendingPartnerTokenConnection. The connection adds the token and creates a connection
 * user through CreateConnectionUserService, and the resulting event goes to the ConnectionTrigger.
 * Establishing is tried last, and its failure never fails the call. Errors use the shared
 * ConnectionError codes.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.BaseConnectionService;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PendingPartnerTokenConnection;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionValidationError;
import com.dravanix.trust_networks.domain.connection.model.events.PartnerTokenAddedAndConnectionUserCreated;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;
import com.dravanix.trust_networks.domain.user.application.CreateConnectionUserService;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class AddPartnerTokenToConnectionService extends BaseConnectionService {

	@Getter
	private final AuthenticationService authenticationService;
	private final CreateConnectionUserService createConnectionUserService;
	private final ConnectionReader connectionReader;
	private final ConnectionTrigger connectionTrigger;
	private final EstablishConnectionService establishConnectionService;

	/**
	 * Uses the deprecated admin lookup, so authentication failures already arrive as
	 * ConnectionError. Only success is logged here, not failures.
	 */
	public Either<ConnectionError, Connection> addPartnerToken(final UUID connectionId, final String partnerTokenString) {
		return getAuthenticatedAdmin()
			.flatMap(user -> validatePartnerToken(partnerTokenString)
				.flatMap(token -> getValidConnection(connectionId)
					.flatMap(this::ensureIsPendingPartnerTokenState)
					.flatMap(partnerTokenPendingConnection -> Result.success(addTokenToConnection(partnerTokenPendingConnection, token)))
					.map(this::tryToEstablishConnection)
				)
			)
			.peek(connection -> log.info("Partner token added to connection '{}' with partner URL '{}' added [{}]",
				connection.getConnectionId().getId(),
				connection.getPartnerUrl().getUrl(),
				connection.getClass().getSimpleName()));
	}

	private Connection addTokenToConnection(final PendingPartnerTokenConnection pendingPartnerTokenConnection, final OpaqueToken partnerToken) {
		final PartnerTokenAddedAndConnectionUserCreated partnerTokenAdded =
			pendingPartnerTokenConnection.addPartnerTokenAndCreateConnectionUser(partnerToken, createConnectionUserService);
		// The Connection returned by the trigger replaces the pending one, so the establish step
		// works from the state after the event.
		return connectionTrigger.trigger(partnerTokenAdded);
	}

	private Connection tryToEstablishConnection(final Connection connection) {
		// When establish yields no value, the connection with the token already added is returned
		// as it is. The token stays stored even though the connection was not established.
		return establishConnectionService.establish(connection.getConnectionId().getId())
			.getOrElse(connection); // even if not established
	}

	/**
	 * Any connection type other than PendingPartnerTokenConnection fails with
	 * ACTION_NOT_POSSIBLE_IN_STATE.
	 */
	private Either<ConnectionError, PendingPartnerTokenConnection> ensureIsPendingPartnerTokenState(final Connection connection) {
		if (connection instanceof PendingPartnerTokenConnection pendingPartnerTokenConnection) {
			return Result.success(pendingPartnerTokenConnection);
		}

		return Result.fail(ConnectionDomainError.from(ConnectionErrorCode.ACTION_NOT_POSSIBLE_IN_STATE));
	}

	private Either<ConnectionError, Connection> getValidConnection(final UUID connectionId) {
		// An empty reader result becomes NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID.
		return Option.ofOptional(connectionReader.findByConnectionId(ConnectionId.from(connectionId)))
			.toEither(() -> ConnectionDomainError.from(ConnectionErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID));
	}

	private Either<ConnectionError, OpaqueToken> validatePartnerToken(final String partnerTokenString) {
		// All token parse errors are grouped under TOKEN_COULD_NOT_BE_PARSED.
		return OpaqueToken.from(partnerTokenString)
			.mapLeft(validationErrors -> ConnectionValidationError.from(
				ConnectionErrorCode.TOKEN_COULD_NOT_BE_PARSED,
				validationErrors));
	}

}
