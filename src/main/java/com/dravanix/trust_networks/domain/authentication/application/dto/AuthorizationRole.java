/*
 * Maps a connection state to the Spring Security role name used as a granted authority; the
 * private constructor keeps the class a holder of constants.
 */
package com.dravanix.trust_networks.domain.authentication.application.dto;

import com.dravanix.trust_networks.domain.connection.application.dto.ConnectionState;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AuthorizationRole {
    public static final String PENDING = "ROLE_PENDING";
    public static final String ESTABLISHED = "ROLE_ESTABLISHED";

    public static String from(ConnectionState connectionState) {
        // The switch has no default, so it must cover every ConnectionState value. A new state
        // without a case here stops compilation, and a null state throws.
        return switch (connectionState) {
            case PENDING -> PENDING;
            case ESTABLISHED -> ESTABLISHED;
        };
    }

}
