/*
 * Guards registry-facing requests. Every request reaching this filter must carry a registry token
 * that is bound to this node's own peer id, taken from its active or registered identity key. The
 * checks run in a fixed order: header, identity key, root certificates, then the token itself.
 * Each failure clears the security context and sets the status without calling the rest of the
 * chain. Because shouldNotFilter is not overridden, the filter applies to every request it is
 * registered for.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.RegistryToken;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter that validates registry tokens from requests to protected endpoints.
 *
 * The filter reads the token from the configured header.
 * It validates the token against the registry's root certificates
 * and the peer ID of the active or registered identity key.
 *
 * If a valid token is found, the filter sets up an Authentication object in the SecurityContext
 * and proceeds with the filter chain. If validation fails, it clears the SecurityContext
 * and returns a 401 Unauthorized response (500 if no registry root certificate is configured).
 */
@Log4j2
@AllArgsConstructor
public class RegistryTokenAuthenticationFilter extends OncePerRequestFilter {

    private final String headerName;
    private final PeerConfiguration peerConfiguration;
    private final PeerIdentityKeys peerIdentityKeys;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        String tokenHeader = request.getHeader(this.headerName);

        // Unlike PeerTokenAuthenticationFilter, a missing or blank header is a rejection here, not
        // a pass-through.
        if (tokenHeader == null || tokenHeader.isBlank()) {
            log.debug("No registry token in header '{}'", this.headerName);
            SecurityContextHolder.clearContext();
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // Validation needs the local peer id. Without an identity key no token can match, so the
        // request gets 401, while missing certificates below give 500.
        Optional<PeerIdentityKey.ActiveOrRegistered> activeMaybe = peerIdentityKeys.getActiveOrRegistered();
        if (activeMaybe.isEmpty()) {
            log.warn("No active or registered peer identity key. Cannot validate registry token.");
            SecurityContextHolder.clearContext();
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // An empty certificate set is a configuration fault on this side, which is why it answers
        // 500 instead of 401.
        var rootCertificates = this.peerConfiguration.getRegistryRootCertificates();
        if (rootCertificates.isEmpty()) {
            log.error("Registry root certificate is not configured. Cannot validate registry token.");
            SecurityContextHolder.clearContext();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        // The raw header value is passed unchanged; no prefix is stripped before parsing. The
        // token is checked against the certificates and the local peer id.
        var result = RegistryToken.from(tokenHeader, rootCertificates, activeMaybe.get().getPeerId());

        if (result.isLeft()) {
            // The cast makes the error bind as the single {} argument of the logging call.
            log.warn("Registry token validation failed: {}", (Object) result.getLeft());
            SecurityContextHolder.clearContext();
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // From here on the token is known to be valid, so get() cannot hit the left side.
        RegistryToken preSharedKeyToken = result.get();

        // The principal is the root key serial number; no authorities are granted.
        var authenticationToken = new UsernamePasswordAuthenticationToken(preSharedKeyToken.getRootKeySerialNumber().toString(), null, Collections.emptyList());

        // The three-argument constructor marks the authentication as authenticated even with an
        // empty authority list. Rules that only require authentication pass, while any role check
        // fails.
        SecurityContextHolder.getContext().setAuthentication(authenticationToken);
        filterChain.doFilter(request, response);
    }

}
