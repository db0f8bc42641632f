/*
 * Reads a partner's X-API-Token from a request; a missing or blank header gives empty.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure;

import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworksDomainConfiguration;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * A static-only helper: the private no-args constructor blocks instances, so extractToken is used
 * as a static call.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ExtractTokenFromRequestHelper {

    /**
     * StringUtils.isNotBlank treats a header of only spaces as absent. Any other value is returned
     * exactly as sent, with no trimming.
     */
    public static Optional<String> extractToken(final HttpServletRequest request) {
        return Optional.ofNullable(request.getHeader(TrustNetworksDomainConfiguration.CUSTOM_TOKEN_HEADER))
                .filter(StringUtils::isNotBlank);
    }
}
