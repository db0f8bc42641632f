/*
 * Gives connection services one shared way to fetch the currently authenticated admin from the
 * authentication service that each subclass supplies. Each variant turns the failure reason into
 * an error code for its own error family.
 */
package com.dravanix.trust_networks.domain.connection;

import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.authentication.AuthenticationDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.authentication.AuthenticationError;
import com.dravanix.trust_networks.domain.connection.model.error.authentication.AuthenticationErrorCode;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;
import com.dravanix.trust_networks.domain.user.model.AdminUser;

import io.vavr.control.Either;

public abstract class BaseConnectionService {

	public abstract AuthenticationService getAuthenticationService();

	@Deprecated(forRemoval = true)
	protected Either<ConnectionError, AdminUser> getAuthenticatedAdmin() {
		return getAuthenticationService()
			.findCurrentlyAuthenticatedAdmin()
			.mapLeft(e -> ConnectionDomainError.from(ConnectionErrorCode.getFor(e.getReason())));
	}

	/**
	 * Does the same lookup as getAuthenticatedAdmin, but maps the reason onto an
	 * AuthenticationErrorCode. Callers can then map that reason again into their own error type.
	 */
	protected Either<AuthenticationError, AdminUser> getAuthenticatedAdminNew() {
		return getAuthenticationService()
			.findCurrentlyAuthenticatedAdmin()
			.mapLeft(e -> AuthenticationDomainError.from(AuthenticationErrorCode.getFor(e.getReason())));
	}

}
