/*
 * Models the state in which both tokens and the connection user are known, so a live check against
 * the partner server can run. testConnectionToPartnerServer first asks the testing port whether
 * the partner at partnerUrl accepts partnerToken. Only if it does is the capabilities port queried
 * with the same pair, with fixed defaults used when nothing is returned, and a success event is
 * produced. On failure a domain error is returned and the capabilities port is never called. The
 * object is immutable, and testing does not change it.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.application.ConnectionTestingPort;
import com.dravanix.trust_networks.domain.connection.application.PartnerCapabilitiesPort;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionErrorCode;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionSuccessful;
import com.dravanix.trust_networks.domain.user.model.UserId;

import io.vavr.control.Either;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Represents a connection that has all the information needed to test the connection
 * to the partner server.
 *
 * <p>The connection can be tested by calling
 * {@link #testConnectionToPartnerServer(ConnectionTestingPort, PartnerCapabilitiesPort)}.
 * </p>
 */
@Value
@NonFinal
@AllArgsConstructor
public class ReadyToTestConnection implements ConnectableConnection {

    /**
     * The connection ID of the connection.
     */
    ConnectionId connectionId;

    /**
     * The user ID of the user who created the connection.
     */
    UserId createdBy;

    /**
     * The partner URL of the connection.
     */
    PartnerUrl partnerUrl;

    /**
     * Own opaque token of the connection.
     */
    OpaqueToken ownToken;

    /**
     * Opaque token of the partner, used when testing the connection.
     */
    OpaqueToken partnerToken;

    /**
     * The user ID of the connection user (this is a link to
     * {@link com.dravanix.trust_networks.domain.user.model.ConnectionUser}).
     */
    UserId connectionUserId;

    /**
     * The time the connection was created.
     */
    UniformPreciseTime createdAt;

    /**
     * The time the connection was last updated.
     */
    UniformPreciseTime updatedAt;

    /**
     * The set of forward email domain names of the connection.
     */
    Set<ForwardEmailDomainName> forwardEmailDomainNames;

    /**
     * Returns a new {@link ReadyToTestConnection} object.
     *
     * @param connectionId             Unique identifier of the connection
     * @param createdBy                User ID of the user who created the connection
     * @param partnerUrl               URL of the partner
     * @param ownToken                 Own opaque token of the connection
     * @param partnerToken             Partner's opaque token
     * @param connectionUserId         User ID of the connection user
     * @param createdAt                Time when the connection was created
     * @param updatedAt                Time when the connection was last updated
     * @param forwardEmailDomainNames  Set of forward email domain names for the connection
     * @return a new instance of {@link ReadyToTestConnection}
     */
    public static ReadyToTestConnection from(ConnectionId connectionId,
                                             UserId createdBy,
                                             PartnerUrl partnerUrl,
                                             OpaqueToken ownToken,
                                             OpaqueToken partnerToken,
                                             UserId connectionUserId,
                                             UniformPreciseTime createdAt,
                                             UniformPreciseTime updatedAt,
                                             Set<ForwardEmailDomainName> forwardEmailDomainNames) {
        // The constructor is public as well, so this factory only passes its arguments through.
        // Argument order matters: ownToken and partnerToken share a type, and so do createdBy and
        // connectionUserId, so a swap would still compile.
        return new ReadyToTestConnection(connectionId, createdBy, partnerUrl, ownToken,
                partnerToken,  connectionUserId, createdAt, updatedAt, forwardEmailDomainNames);
    }

    /**
     * Tests the connection to the partner server.
     *
     * <p>If the partner's capabilities cannot be loaded, default capabilities
     * (version 1 with connection and secumails v1 features) are used.</p>
     *
     * @param connectionTestingPort     Port used for testing the connection
     * @param partnerCapabilitiesPort   Port used for fetching the partner capabilities
     * @return Either a {@link ConnectionError} or a {@link ConnectionSuccessful}
     */
    public Either<ConnectionError, ConnectionSuccessful> testConnectionToPartnerServer(
            ConnectionTestingPort connectionTestingPort,
            PartnerCapabilitiesPort partnerCapabilitiesPort) {

        // The check uses partnerToken, not ownToken. The port's answer alone decides between the
        // success and failure branches.
        var connectionTestIsSuccessful = connectionTestingPort.testConnectionToPartner(partnerUrl, partnerToken);

        if (connectionTestIsSuccessful) {
            // orElseGet builds the defaults only when the port returns empty, so their timestamp
            // is taken at that moment. For example, an empty load yields version 1 with
            // CONNECTION_V1 and SECUMAILS_V1, stamped with the current time. A present value is
            // used as loaded.
            var capabilities = partnerCapabilitiesPort.load(partnerUrl, partnerToken)
                    .orElseGet(() -> Capabilities.from(1, UniformPreciseTime.now(),
                            Set.of(Features.CONNECTION_V1, Features.SECUMAILS_V1)));
            // The success event carries only connectionId and the chosen capabilities. partnerUrl,
            // the tokens and connectionUserId are not included.
            return Result.success(ConnectionSuccessful.now(connectionId, capabilities));
        } else {
            // Every failed test maps to the single code CONNECTION_TEST_NOT_SUCCESSFUL, so callers
            // cannot tell from the error why the partner check failed.
            return Result.fail(ConnectionDomainError.from(ConnectionErrorCode.CONNECTION_TEST_NOT_SUCCESSFUL));
        }
    }

}
