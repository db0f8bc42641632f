/*
 * Builds authentication failures that hold an AuthenticationErrorCode and, optionally, the
 * connection id and partner URL involved. The constructor is private, so instances come only from
 * the two from factories.
 */
package com.dravanix.trust_networks.domain.connection.model.error.authentication;

import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static lombok.AccessLevel.PRIVATE;

@Getter
@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor(access = PRIVATE)
public class AuthenticationDomainError implements AuthenticationError {

    @NonNull AuthenticationErrorCode reason;
    /**
     * The same factory always fills both optionals, so they are either both present or both
     * absent, and never null.
     */
    Optional<ConnectionId> connectionId;
    Optional<PartnerUrl> partnerUrl;

    public static AuthenticationError from(AuthenticationErrorCode reason) {

        // A null reason fails with a NullPointerException in the null check that Lombok generates
        // in the constructor.
        return new AuthenticationDomainError(reason, empty(), empty());
    }

    public static AuthenticationError from(
        AuthenticationErrorCode reason,
        @NonNull ConnectionId connectionId,
        @NonNull PartnerUrl partnerUrl
    ) {

        return new AuthenticationDomainError(reason, of(connectionId), of(partnerUrl));
    }
}
