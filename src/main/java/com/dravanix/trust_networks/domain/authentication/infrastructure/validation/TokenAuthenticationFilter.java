package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.server.PathContainer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

@Log4j2
public class TokenAuthenticationFilter extends OncePerRequestFilter {

    private final TokenValidator tokenValidator;
    private final String headerName;
    private static final PathPatternParser PARSER = new PathPatternParser();
    /**
     * The pattern is parsed once and shared by all requests. It matches, for example,
     * /api/trustnetworks/connections/x but not /api/other.
     */
    private static final PathPattern PATTERN = PARSER.parse("/api/trustnetworks/**");

    /**
     * Creates a new custom token authentication filter
     *
     * @param tokenValidator The token validator
     * @param headerName The HTTP header name to extract the token from
     */
    public TokenAuthenticationFilter(TokenValidator tokenValidator, String headerName) {
        // Constructor arguments are checked eagerly, so a misconfigured filter fails at startup
        // rather than on the first request.
        if (tokenValidator == null) {
            throw new IllegalArgumentException("CustomTokenValidator cannot be null");
        }
        if (headerName == null || headerName.isBlank()) {
            throw new IllegalArgumentException("Header name cannot be null or blank");
        }
        this.tokenValidator = tokenValidator;
        this.headerName = headerName;
        log.info("CustomTokenAuthenticationFilter configured for header: {}", headerName);
    }

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request,
                                    @NonNull HttpServletResponse response,
                                    @NonNull FilterChain filterChain)
            throws ServletException, IOException {

        // Extract token from header
        Optional<String> tokenMaybe = this.extractToken(request);
        // Only a present, non-blank header reaches validation; everything else takes the no-token
        // branch below.
        if (tokenMaybe.isPresent()) {
            String token = tokenMaybe.get();
            try {
                // Validate token using custom validator
                Optional<Authentication> authenticationMaybe = tokenValidator.validateToken(token);
                if (authenticationMaybe.isPresent()) {
                    // Set authentication in security context
                    Authentication authentication = authenticationMaybe.get();
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                    log.debug("Custom token authentication successful via header '{}'", headerName);
                } else {
                    log.debug("Custom token authentication failed: Invalid token in header '{}'", headerName);
                    // Clear context and return 401
                    SecurityContextHolder.clearContext();
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    // Returning skips the chain, leaving a response with only the 401 status.
                    return; // Stop processing
                }
            } catch (Exception e) {
                // Catch potential unexpected errors during validation
                log.error("Error during custom token validation", e);
                // Any runtime failure inside validation is reported as 500 and the request stops
                // here.
                SecurityContextHolder.clearContext();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
        } else {
            log.trace("No token found in header '{}'", headerName);
            // Clearing also removes any authentication set by an earlier filter, unlike
            // PeerTokenAuthenticationFilter, which keeps it. The chain still runs, so access rules
            // decide the outcome.
            SecurityContextHolder.clearContext(); // Ensure context is clean if no token
        }

        // Continue the filter chain
        filterChain.doFilter(request, response);
    }

    /**
     * Extracts the token value from the configured header.
     *
     * @param request The HTTP request.
     * @return An Optional containing the token if found, otherwise empty.
     */
    private Optional<String> extractToken(HttpServletRequest request) {
        // The whole header value is used as the token, untrimmed and with no scheme prefix
        // removed.
        String headerValue = request.getHeader(this.headerName);
        if (headerValue != null && !headerValue.isBlank()) {
            return Optional.of(headerValue);
        }

        return Optional.empty();
    }

    @Override
    protected boolean shouldNotFilter(@NonNull HttpServletRequest request) {
        // Matching uses getRequestURI, which includes any servlet context path. The path as
        // received must therefore start with /api/trustnetworks for the filter to run.
        return !PATTERN.matches(PathContainer.parsePath(request.getRequestURI()));
    }
}
