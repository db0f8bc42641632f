/*
 * Creates a manual connection to a partner URL with this side's own token, on behalf of the
 * authenticated admin. The request is refused at once when peer communication is enabled.
 * Otherwise the admin is looked up, the URL string and then the token string are parsed, and
 * CreateConnection builds the creation event, which the ConnectionTrigger turns into the returned
 * Connection. The first failure skips all later steps, and only a success is logged.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.connection.BaseConnectionService;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.CreateConnection;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionValidationError;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;
import com.dravanix.trust_networks.domain.user.model.AdminUser;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class CreateConnectionService extends BaseConnectionService {

	@Getter
	private final AuthenticationService authenticationService;
	private final CreateConnection createConnection;
	private final ConnectionReader connectionReader;
	private final ConnectionTrigger connectionTrigger;
	private final TrustNetworkAvailability trustNetworkAvailability;

	public Either<ConnectionError, Connection> create(String partnerUrlString, String ownTokenString) {
		// This check runs before authentication. With peer communication on, even an
		// unauthenticated caller gets MANUAL_CONNECTIONS_DISABLED rather than an authentication
		// error.
		if (trustNetworkAvailability.isPeerCommunicationEnabled()) {
			return Result.fail(ConnectionDomainError.from(ConnectionErrorCode.MANUAL_CONNECTIONS_DISABLED));
		}

		return getAuthenticatedAdmin()
			.flatMap(admin -> validatePartnerUrl(partnerUrlString)
				.flatMap(partnerUrl -> validateOwnToken(ownTokenString)
					.flatMap(ownToken -> createConnection(admin, partnerUrl, ownToken)))
			)
			.peek(connection -> log.info("New connection '{}' with partner URL '{}' created [{}]",
				connection.getConnectionId()
					.getId(),
				connection.getPartnerUrl()
					.getUrl(),
				connection.getClass().getSimpleName()));
	}

	private Either<ConnectionError, Connection> createConnection(final AdminUser user, final PartnerUrl partnerUrl, final OpaqueToken ownToken) {
		// The reader is passed to CreateConnection, which may reject the request with a
		// ConnectionError. The final flatMap(Result::success) rewraps the triggered Connection as
		// a success and leaves an error unchanged.
		return createConnection.createConnection(user.getId(), partnerUrl, ownToken, connectionReader)
			.map(connectionTrigger::trigger)
			.flatMap(Result::success);
	}

	private Either<ConnectionError, PartnerUrl> validatePartnerUrl(final String partnerUrlString) {
		// All URL parse errors are grouped under PARTNER_URL_COULD_NOT_BE_PARSED. This step runs
		// before the token is parsed, so a bad URL hides token errors.
		return PartnerUrl.from(partnerUrlString)
			.mapLeft(validationErrors -> ConnectionValidationError.from(
				ConnectionErrorCode.PARTNER_URL_COULD_NOT_BE_PARSED,
				validationErrors));
	}

	private Either<ConnectionError, OpaqueToken> validateOwnToken(final String ownTokenString) {
		// All token parse errors are grouped under TOKEN_COULD_NOT_BE_PARSED, the same code the
		// partner token service uses.
		return OpaqueToken.from(ownTokenString)
			.mapLeft(validationErrors -> ConnectionValidationError.from(
				ConnectionErrorCode.TOKEN_COULD_NOT_BE_PARSED,
				validationErrors));
	}

}
