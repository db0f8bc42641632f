/*
 * Checks the peer token header on an incoming servlet request and returns either a validated
 * PeerToken or a PeerTokenError. validate stores the outcome in a request attribute. doValidate
 * runs the guard chain: peer communication enabled, header present, registry root certificates
 * configured. PeerToken.from then does the actual verification against those roots and the peer
 * and key stores.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.PeerToken;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;

import java.security.cert.X509Certificate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Application service for validating peer JWT tokens.
 *
 * <p>Wraps {@link PeerToken} to provide Spring-managed dependency injection
 * of the {@link PeerConfiguration}, {@link NetworkPeers},
 * and {@link PeerIdentityKeys} required by the domain model for validation.
 */
@Service
@RequiredArgsConstructor
public class ValidatePeerTokenService {

    private static final Logger log = LogManager.getLogger(ValidatePeerTokenService.class);
    private static final String HEADER_NAME = "X-Peer-Token";

    /**
     * Request attribute used to cache the validation result for the duration of a single request.
     * The key is namespaced by the class name.
     */
    private static final String VALIDATED_TOKEN_ATTR =
        ValidatePeerTokenService.class.getName() + ".result";

    private final PeerConfiguration peerConfiguration;
    private final NetworkPeers networkPeers;
    private final PeerIdentityKeys peerIdentityKeys;
    private final TrustNetworkAvailability trustNetworkAvailability;

    /**
     * Reads and validates the {@value #HEADER_NAME} header from the given request.
     *
     * <p>When peer communication is disabled the header is ignored entirely.
     *
     * <p>The result (including errors) is cached as a request attribute, so the validation runs
     * at most once per request.
     *
     * @return a validated {@link PeerToken} or a {@link PeerToken.PeerTokenError}
     */
    public Either<PeerToken.PeerTokenError, PeerToken> validate(HttpServletRequest request) {
        Object cached = request.getAttribute(VALIDATED_TOKEN_ATTR);
        // Any Either stored under the key is returned as is; failures are cached too, so a second
        // call in the same request never rechecks the header or configuration.
        if (cached instanceof Either<?, ?> result) {
            //noinspection unchecked
            return (Either<PeerToken.PeerTokenError, PeerToken>) result;
        }
        Either<PeerToken.PeerTokenError, PeerToken> result = doValidate(request);
        // Within this class only this line writes the attribute, which is what the unchecked cast
        // above relies on.
        request.setAttribute(VALIDATED_TOKEN_ATTR, result);
        return result;
    }

    private Either<PeerToken.PeerTokenError, PeerToken> doValidate(HttpServletRequest request) {
        // Standalone mode: trust no headers at all.
        if (!trustNetworkAvailability.isPeerCommunicationEnabled()) {
            // Disabled peer communication yields the same NO_TOKEN as a missing header, so callers
            // cannot tell the two apart from the error alone.
            return Result.fail(PeerToken.PeerTokenError.NO_TOKEN);
        }
        String jwt = request.getHeader(HEADER_NAME);
        if (jwt == null || jwt.isBlank()) {
            return Result.fail(PeerToken.PeerTokenError.NO_TOKEN);
        }
        // Without configured roots no token can be verified, so this case gets its own error
        // instead of reaching PeerToken.from.
        List<X509Certificate> rootPems = peerConfiguration.getRegistryRootCertificates();
        if (rootPems.isEmpty()) {
            log.warn("No registry root certificates configured. Cannot validate peer JWT.");
            return Result.fail(PeerToken.PeerTokenError.NO_ROOT_CERTIFICATE);
        }
        var result = PeerToken.from(jwt, rootPems, networkPeers, peerIdentityKeys);
        if (result.isLeft()) {
            // Logs the HTTP method and the error value, not the token itself.
            log.warn("Peer JWT validation failed for {} request: {}", request.getMethod(), result.getLeft());
        }
        return result;
    }
}
