/*
 * Removes one forward email domain name from a connection on behalf of an authenticated admin. The
 * chain authenticates first and then parses the raw string into a ForwardEmailDomainName. It then
 * loads the connection and asks it to delete the name, which yields a
 * ForwardEmailDomainNameDeleted event. That event goes to the connection trigger, and the
 * connection the trigger returns is the method's result. Every step fails with a
 * DeleteForwardEmailDomainNameError, and the outcome is logged once at the end of the chain.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.BaseConnectionService;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameError;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameValidationError;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameDeleted;
import com.dravanix.trust_networks.domain.user.application.AuthenticationService;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@AllArgsConstructor
public class DeleteForwardEmailDomainNameOfConnectionService extends BaseConnectionService {
    /**
     * Lombok generates getAuthenticationService(), which supplies the AuthenticationService that
     * BaseConnectionService relies on.
     */
    @Getter
    protected final AuthenticationService authenticationService;
    private final ConnectionReader connectionReader;
    private final ConnectionTrigger connectionTrigger;

    /**
     * The authentication failure keeps its reason: it is translated through
     * DeleteForwardEmailDomainNameErrorCode.getFor. The name is parsed before the connection is
     * looked up, so a malformed name is reported even when the connection id is also unknown. The
     * success log prints the raw input string, not the parsed name, and the connection is the one
     * returned by the trigger.
     */
    public Either<DeleteForwardEmailDomainNameError, Connection> deleteDomainName(UUID connectionId, String forwardEmailDomainNameString) {
        return getAuthenticatedAdminNew().mapLeft(e -> DeleteForwardEmailDomainNameDomainError.from(DeleteForwardEmailDomainNameErrorCode.getFor(e.getReason())))
                .flatMap(user -> validateForwardEmailDomainName(forwardEmailDomainNameString)
                        .flatMap(name -> getValidConnection(connectionId)
                                .flatMap(connection -> deleteForwardEmailDomainNameToConnection(connection, name))
                                .flatMap(deleted -> Result.success(connectionTrigger.trigger(deleted)))))
                .peekLeft(e -> log.info("Could not delete ForwardEmailDomainName '{}' to Connection '{}' due to error '{}'", forwardEmailDomainNameString, connectionId.toString(), e.getReason()))
                .peek(connection -> log.info("Connection '{}' with partner URL '{}' deleted ForwardEmailDomainName '{}' [{}]",
                        connection.getConnectionId().getId(), connection.getPartnerUrl().getUrl(), forwardEmailDomainNameString, connection.getClass().getSimpleName()));
    }

    /**
     * Only adapts the call to the flatMap chain; whether the name can be removed is decided
     * entirely by Connection.deleteForwardEmailDomainName.
     */
    private Either<DeleteForwardEmailDomainNameError, ForwardEmailDomainNameDeleted> deleteForwardEmailDomainNameToConnection(Connection connection, ForwardEmailDomainName forwardEmailDomainName) {
        return connection.deleteForwardEmailDomainName(forwardEmailDomainName);
    }

    /**
     * A missing connection ends the chain with NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID before any
     * deletion is attempted.
     */
    private Either<DeleteForwardEmailDomainNameError, Connection> getValidConnection(UUID connectionId) {
        return Option.ofOptional(connectionReader.findByConnectionId(ConnectionId.from(connectionId)))
                .toEither(() -> DeleteForwardEmailDomainNameDomainError.from(DeleteForwardEmailDomainNameErrorCode.NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID));
    }

    /**
     * The parse errors are kept inside a validation error with code
     * FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED, so callers can see why parsing failed.
     */
    private Either<DeleteForwardEmailDomainNameError, ForwardEmailDomainName> validateForwardEmailDomainName(String forwardEmailDomainName) {
        return ForwardEmailDomainName.from(forwardEmailDomainName).mapLeft(errors -> DeleteForwardEmailDomainNameValidationError.from(DeleteForwardEmailDomainNameErrorCode.FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED, errors));
    }
}
