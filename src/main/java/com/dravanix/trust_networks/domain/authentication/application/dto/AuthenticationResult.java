/*
 * Flattens a ValidateOwnTokenResult into plain values. Ids become UUIDs, the partner URL becomes a
 * string, and the connection state becomes a role name through AuthorizationRole.
 */
package com.dravanix.trust_networks.domain.authentication.application.dto;

import com.dravanix.trust_networks.domain.connection.application.dto.ValidateOwnTokenResult;

import java.util.UUID;

public record AuthenticationResult(UUID connectionId, UUID createdBy, String partnerUrl, String authorizationRole, UUID connectionUserId) {

    /**
     * Every component of the source is dereferenced, so a null component throws a
     * NullPointerException instead of producing a null field.
     */
    public static AuthenticationResult from(ValidateOwnTokenResult validateOwnTokenResult) {
        return new AuthenticationResult(
                validateOwnTokenResult.connectionId().getId(),
                validateOwnTokenResult.createdBy().getId(),
                validateOwnTokenResult.partnerUrl().toString(),
                AuthorizationRole.from(validateOwnTokenResult.connectionState()),
                validateOwnTokenResult.connectionUserId().getId());
    }

}
