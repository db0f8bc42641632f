/*
 * Adds a forward email domain name to an existing connection for the authenticated admin. The
 * public method chains steps on Either: look up the admin, parse the raw domain string, load the
 * connection by id, let the connection add the domain, then pass the resulting event to the
 * ConnectionTrigger. The Connection the trigger returns becomes the result. The first failing step
 * skips all later ones. Its error is logged at info level, and a success is logged with the
 * connection id and partner URL.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.BaseConnectionService;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameError;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameValidationError;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameAdded;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;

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
public class AddForwardEmailDomainNameToConnectionService extends BaseConnectionService {

	@Getter
	private final AuthenticationService authenticationService;
	private final ConnectionReader connectionReader;
	private final ConnectionTrigger connectionTrigger;

	/**
	 * Authentication errors are mapped by reason to this service's error code. Parsing runs before
	 * the connection lookup, so a bad domain string is reported even when the id is unknown.
	 */
	public Either<AddForwardEmailDomainNameError, Connection> addDomainName(final UUID connectionId, final String forwardEmailDomainNameString) {

		return getAuthenticatedAdminNew()
			.mapLeft(e -> AddForwardEmailDomainNameDomainError.from(
				AddForwardEmailDomainNameErrorCode.getFor(e.getReason())
			))
			.flatMap(user -> validateForwardEmailDomainName(forwardEmailDomainNameString)
				.flatMap(validForwardEmailDomainName -> getValidConnection(connectionId)
					.flatMap(connection -> addForwardEmailDomainNameToConnection(connection, validForwardEmailDomainName))
					.flatMap(addedForwardEmailDomainName -> Result.success(connectionTrigger.trigger(addedForwardEmailDomainName)))
				)
			)
			.peekLeft(e -> log.info("Could not add ForwardEmailDomainName '{}' to Connection '{}' due to error '{}'",
				forwardEmailDomainNameString,
				connectionId.toString(),
				e.getReason()))
			.peek(connection -> log.info("Connection '{}' with partner URL '{}' added ForwardEmailDomainName '{}' [{}]",
				connection.getConnectionId().getId(),
				connection.getPartnerUrl().getUrl(),
				forwardEmailDomainNameString,
				connection.getClass().getSimpleName()));
	}

	private Either<AddForwardEmailDomainNameError, ForwardEmailDomainNameAdded> addForwardEmailDomainNameToConnection(final Connection connection,
																															final ForwardEmailDomainName forwardEmailDomainName) {
		// The reader is passed into the domain method, which returns the error or the event
		// itself. This service adds no check of its own.
		return connection.addForwardEmailDomainName(forwardEmailDomainName, connectionReader);
	}

	private Either<AddForwardEmailDomainNameError, Connection> getValidConnection(final UUID connectionId) {
		// Turns the reader's Optional into an Either. An empty result becomes
		// NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID.
		return Option.ofOptional(connectionReader.findByConnectionId(ConnectionId.from(connectionId)))
			.toEither(() -> AddForwardEmailDomainNameDomainError.from(AddForwardEmailDomainNameErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID));
	}

	private Either<AddForwardEmailDomainNameError, ForwardEmailDomainName> validateForwardEmailDomainName(final String forwardEmailDomainName) {
		// All parse errors from ForwardEmailDomainName.from are kept together in one validation
		// error under FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED.
		return ForwardEmailDomainName.from(forwardEmailDomainName)
			.mapLeft(validationErrors -> AddForwardEmailDomainNameValidationError.from(
				AddForwardEmailDomainNameErrorCode.FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED,
				validationErrors));
	}

}
