/*
 * Turns the TokenAuthenticator outcome into a Spring Security Authentication. A failure is logged
 * and becomes an empty Optional. A success becomes an authenticated token whose principal is a
 * User named by the partner URL, whose single authority is the role from the result, and whose
 * details hold the connection user id. TokenAuthenticationFilter uses the Optional to choose
 * between setting the context and answering 401.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Collections;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@AllArgsConstructor
public class TokenValidator {

    private final TokenAuthenticator authenticator;

    /**
     * Validate a token.
     *
     * @param token The token string from the HTTP header.
     * @return An Optional containing the Spring Security Authentication object if the token is valid, otherwise Optional.empty().
     */
    public Optional<Authentication> validateToken(String token) {
        return this.authenticator.authenticate(token).<Optional<Authentication>>fold(
                error -> {
                    // Only the error reason is logged, never the token itself.
                    log.warn("Token validation failed: {}", error.getReason());
                    return Optional.empty();
                },
                authenticationResult -> {
                    // Success is logged at info level with the connection id, so every validated
                    // request leaves a trace.
                    log.info("Token validated for connection: {}", authenticationResult.connectionId());

                    // The authority is the role string from AuthenticationResult, so a pending
                    // connection gets ROLE_PENDING and an established one ROLE_ESTABLISHED. This
                    // lets access rules tell the two apart.
                    var authorities = Collections.singletonList(
                            new SimpleGrantedAuthority(authenticationResult.authorizationRole()));

                    // The raw token is kept as the User password, so it stays reachable through
                    // the principal for as long as the security context holds it.
                    UserDetails userDetails = new User(authenticationResult.partnerUrl(), token, authorities);

                    // The three-argument constructor marks the token authenticated. Credentials
                    // are null because the secret already sits in the principal.
                    var authenticationToken = new UsernamePasswordAuthenticationToken(
                            userDetails,
                            null,
                            userDetails.getAuthorities());

                    // The connection user UUID is wrapped back into a UserId so downstream code
                    // can read AuthenticatedPartner.Connection from the details.
                    authenticationToken.setDetails(new AuthenticatedPartner.Connection(UserId.from(authenticationResult.connectionUserId())));

                    return Optional.of(authenticationToken);
                });
    }
}
