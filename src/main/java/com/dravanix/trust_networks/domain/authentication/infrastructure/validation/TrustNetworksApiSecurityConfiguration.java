/*
 * Builds two stateless Spring Security filter chains for token-protected TrustNetworks endpoints.
 * The registry chain covers the peer sync and notification paths and reads the X-Registry-Token
 * header. The API chain covers the connection, delivery, user-information, release, capability and
 * peer-event paths and reads the X-API-Token header. When peer communication is enabled, the API
 * chain also runs a peer-token filter. Both chains need every matched request to be authenticated,
 * and both answer a failure with a bare 401.
 */
package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import com.dravanix.server.security.SecurityHeadersPort;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.peer.application.ValidatePeerTokenService;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Collections;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Log4j2
@Configuration(proxyBeanMethods = false)
public class TrustNetworksApiSecurityConfiguration {

    /**
     * Spring tries filter chains in ascending order, so the registry chain (4) is checked before
     * this one (5), and the first chain whose matchers fit the request handles it.
     */
    public static final int TRUST_NETWORKS_API_ORDER = 5;
    public static final int TRUST_NETWORKS_REGISTRY_API_ORDER = 4;

    public static final String FULL_SYNC_PATH = "/api/trustnetworks/v1/peer/full-sync";
    public static final String EVENT_SYNC_PATH = "/api/trustnetworks/v1/peer/event-sync";
    public static final String NOTIFICATION_EVENT_PATH = "/api/trustnetworks/v1/peer/notification-event";

    private static final List<String> TRUST_NETWORKS_TOKEN_APIS = List.of(
            "/api/trustnetworks/v1/connections/ping",
            "/api/trustnetworks/v1/connections/partner-connection-deleted",
            "/api/trustnetworks/v1/receive-delivery/**",
            "/api/trustnetworks/v1/user-information/**",
            "/api/trustnetworks/v1/release/**",
            "/api/trustnetworks/v1/capability",
            "/api/trustnetworks/v1/peer-events"
    );

    private static final List<String> TRUST_NETWORKS_REGISTRY_TOKEN_APIS = List.of(
            FULL_SYNC_PATH,
            EVENT_SYNC_PATH,
            NOTIFICATION_EVENT_PATH
    );

    /**
     * Returns a single pattern covering the whole /api/trustnetworks tree, which is wider than
     * either matcher list.
     */
    public static List<String> excludePathPatterns() {
        return Collections.singletonList("/api/trustnetworks/**");
    }

    @Bean
    @Order(TRUST_NETWORKS_API_ORDER)
    public SecurityFilterChain trustNetworksApiFilterChain(
            HttpSecurity http,
            TokenValidator tokenValidator,
            ValidatePeerTokenService validatePeerTokenService,
            TrustNetworkAvailability trustNetworkAvailability,
            SecurityHeadersPort securityHeaders
    ) throws Exception {
        log.info("Applying Token Security Configuration for specific TrustNetworks API Paths (Order: {}, Path: {}, Header: {})",
                TRUST_NETWORKS_API_ORDER, "/api/trustnetworks", "X-API-Token");

        // The filter is given the header name, so the name here must match the header that clients
        // send.
        var tokenAuthenticationFilter = new TokenAuthenticationFilter(tokenValidator, "X-API-Token");

        // Since form login and basic auth are disabled, this entry point replaces any redirect or
        // challenge with a plain 401.
        AuthenticationEntryPoint unauthorizedEntryPoint = (_, response, authException) -> {
            log.debug("Rejecting unauthenticated TrustNetworks API request", authException);
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
        };

        // A matched request that the token filters leave unauthenticated fails the authenticated()
        // rule and reaches the entry point. STATELESS stops a session from carrying authentication
        // between calls, which is also why CSRF protection can be off.
        http
                .securityMatchers(matchers -> TRUST_NETWORKS_TOKEN_APIS.forEach(matchers::requestMatchers))
                .authorizeHttpRequests(auth -> auth.anyRequest().authenticated())
                .sessionManagement(session ->
                        session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .csrf(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .httpBasic(AbstractHttpConfigurer::disable)
                .logout(AbstractHttpConfigurer::disable)
                .addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class)
                .exceptionHandling(ex ->
                        ex.authenticationEntryPoint(unauthorizedEntryPoint));
        // Headers are added to the same builder and must be set before build() is called.
        securityHeaders.configureHeadersWithoutUnsafeInline(http);

        // The peer filter is anchored after TokenAuthenticationFilter, which was registered above,
        // so it runs after the API token filter on the same paths.
        if (trustNetworkAvailability.isPeerCommunicationEnabled()) {
            var peerTokenFilter = new PeerTokenAuthenticationFilter(validatePeerTokenService);
            http.addFilterAfter(peerTokenFilter, TokenAuthenticationFilter.class);
        }

        return http.build();
    }

    @Bean
    @Order(TRUST_NETWORKS_REGISTRY_API_ORDER)
    public SecurityFilterChain trustNetworksRegistryApiFilterChain(
            HttpSecurity http,
            PeerConfiguration peerConfiguration,
            PeerIdentityKeys peerIdentityKeys,
            SecurityHeadersPort securityHeaders
    ) throws Exception {
        log.info("Applying Registry Token Security Configuration for specific TrustNetworks Registry API Paths (Order: {}, Header: {})",
                TRUST_NETWORKS_REGISTRY_API_ORDER, "X-Registry-Token");

        // Unlike the API chain, this filter checks the token against peer configuration and
        // identity keys and does not use the TokenValidator.
        var tokenAuthenticationFilter = new RegistryTokenAuthenticationFilter("X-Registry-Token", peerConfiguration, peerIdentityKeys);

        AuthenticationEntryPoint unauthorizedEntryPoint = (_, response, authException) -> {
            log.debug("Rejecting unauthenticated TrustNetworks Registry API request", authException);
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
        };

        // Same stateless, 401-only setup as the API chain, but limited to the three registry sync
        // paths.
        http
                .securityMatchers(matchers -> TRUST_NETWORKS_REGISTRY_TOKEN_APIS.forEach(matchers::requestMatchers))
                .authorizeHttpRequests(auth -> auth.anyRequest().authenticated())
                .sessionManagement(session ->
                        session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .csrf(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .httpBasic(AbstractHttpConfigurer::disable)
                .logout(AbstractHttpConfigurer::disable)
                .addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class)
                .exceptionHandling(ex ->
                        ex.authenticationEntryPoint(unauthorizedEntryPoint));
        securityHeaders.configureHeadersWithoutUnsafeInline(http);

        return http.build();
    }
}
