/*
 * Resolves the user id behind a request by extracting its token, validating it through
 * ValidateOwnTokenService and returning the connection user's UUID as text.
 */
package com.dravanix.trust_networks.domain.authentication.application;

import com.dravanix.authentication.IUserUuidExtractor;
import com.dravanix.trust_networks.domain.authentication.infrastructure.ExtractTokenFromRequestHelper;
import com.dravanix.trust_networks.domain.connection.application.ValidateOwnTokenService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

/**
 * Implementation of IUserUuidExtractor for trust-networks module.
 * <p>
 * Extracts the connection user UUID from HTTP requests by validating
 * the contained token and returning the associated connection user ID.
 */
@AllArgsConstructor
public class FindConnectionUserIdService implements IUserUuidExtractor {

    private final ValidateOwnTokenService validateOwnTokenService;

    @Override
    public Optional<String> extractUserUuidFromRequest(HttpServletRequest request) {
        // A missing token and a failed validation both end in an empty Optional. The error is
        // dropped in the fold, so callers cannot tell why no id was found. For example, a valid
        // token yields the UUID's toString, such as "123e4567-…".
        return ExtractTokenFromRequestHelper.extractToken(request)
                .map(validateOwnTokenService::validate)
                .flatMap(either -> either.<Optional<UUID>>fold(
                        error -> Optional.empty(),
                        result -> Optional.of(result.connectionUserId().getId())
                ))
                .map(UUID::toString);
    }
}
