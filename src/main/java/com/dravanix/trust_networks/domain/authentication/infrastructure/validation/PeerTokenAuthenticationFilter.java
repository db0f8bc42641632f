/*
 * Servlet filter that authenticates peer requests. If no authentication is already present, it
 * validates the request's peer token with ValidatePeerTokenService. On success it stores an
 * authentication whose principal is named by the peer URL, whose only authority is the established
 * role and whose details carry the peer id. A missing token lets the request continue
 * unauthenticated so that later filters or access rules decide. Any other token error ends the
 * request with 401.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthorizationRole;
import com.dravanix.trust_networks.domain.connection.application.dto.ConnectionState;
import com.dravanix.trust_networks.domain.peer.application.ValidatePeerTokenService;
import com.dravanix.trust_networks.domain.peer.model.PeerToken;

import io.vavr.control.Either;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.OncePerRequestFilter;

@AllArgsConstructor
@Log4j2
public class PeerTokenAuthenticationFilter extends OncePerRequestFilter {

    private final ValidatePeerTokenService validatePeerTokenService;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request,
                                    @NonNull HttpServletResponse response,
                                    @NonNull FilterChain filterChain) throws ServletException, IOException {

        // An authentication set by an earlier filter wins. This filter neither re-validates nor
        // replaces it, so filter order decides which scheme applies when several credentials
        // arrive.
        Authentication existingAuthentication = SecurityContextHolder.getContext().getAuthentication();
        if (existingAuthentication != null) {
            filterChain.doFilter(request, response);
            return;
        }

        Either<PeerToken.PeerTokenError, PeerToken> result = this.validatePeerTokenService.validate(request);

        if (Result.hasFailed(result)) {
            PeerToken.PeerTokenError error = Result.getFailure(result);
            // NO_TOKEN means the request is not a peer request, so the chain continues with the
            // context untouched. Every other error means a token was sent and rejected.
            if (error == PeerToken.PeerTokenError.NO_TOKEN) {
                filterChain.doFilter(request, response);
            } else {
                // The chain is not called, so the response carries only the 401 status and no body
                // is written here.
                SecurityContextHolder.clearContext();
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
            return;
        }

        PeerToken peerToken = result.get();

        // Peers always receive ROLE_ESTABLISHED; unlike connections, they never get the pending
        // role.
        var authorities = Collections.singletonList(
                new SimpleGrantedAuthority(AuthorizationRole.from(ConnectionState.ESTABLISHED)));

        // The username is the peer URL and the password is an empty string, because no credential
        // needs to be kept for a peer.
        UserDetails userDetails = new User(peerToken.getPeerUrl(), "", authorities);

        var authenticationToken = new UsernamePasswordAuthenticationToken(
                userDetails,
                null,
                userDetails.getAuthorities()
        );

        // Downstream code reads the PeerId from these details; the principal holds only the URL.
        authenticationToken.setDetails(new AuthenticatedPartner.Peer(peerToken.getPeerId()));
        SecurityContextHolder.getContext().setAuthentication(authenticationToken);

        log.debug("Peer JWT authentication successful for peer {} at {}", peerToken.getPeerId(), peerToken.getPeerUrl());

        filterChain.doFilter(request, response);
    }
}
