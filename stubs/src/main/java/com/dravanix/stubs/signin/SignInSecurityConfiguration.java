/*
 * Stand-in for the product's sign-in service (not part of this program): the main security chain.
 * HTTP Basic, stateless, CSRF off; sign-in is required everywhere except on the paths the code
 * opens to anyone (the public-link read, the peer verification). The trust-network token chains
 * (orders 4 and 5) come first and keep their own paths. Method security is on for @PreAuthorize.
 */
package com.dravanix.stubs.signin;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.security.SecurityHeadersPort;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import jakarta.servlet.DispatcherType;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

@Configuration(proxyBeanMethods = false)
@EnableMethodSecurity
@EnableConfigurationProperties(SignInProperties.class)
public class SignInSecurityConfiguration {

    /**
     * After the trust-network chains (4 and 5), so their paths reach them first.
     */
    public static final int MAIN_CHAIN_ORDER = 100;

    @Bean
    @Order(MAIN_CHAIN_ORDER)
    public SecurityFilterChain signInFilterChain(HttpSecurity http,
                                                 SignInUserDetailsService userDetailsService,
                                                 SecutransferUsers secutransferUsers,
                                                 DomainEventPublisher domainEventPublisher,
                                                 SecurityHeadersPort securityHeaders) throws Exception {
        final var authenticationManager = new ProviderManager(new DaoAuthenticationProvider(userDetailsService));
        authenticationManager.setAuthenticationEventPublisher(new SignInEventPublisher(secutransferUsers, domainEventPublisher));

        http
                .authenticationManager(authenticationManager)
                .authorizeHttpRequests(auth -> auth
                        // Error pages and the second dispatch of an asynchronous answer follow a
                        // request that was already let through.
                        .dispatcherTypeMatchers(DispatcherType.ERROR, DispatcherType.ASYNC).permitAll()
                        .requestMatchers("/error").permitAll()
                        .requestMatchers("/api/dataroom/v1/publiclink/entries").authenticated()
                        .requestMatchers("/api/dataroom/v1/publiclink/*").permitAll()
                        .requestMatchers("/api/trustnetworks/v1/peer/verify").permitAll()
                        .anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .csrf(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .logout(AbstractHttpConfigurer::disable);
        securityHeaders.configureHeadersWithoutUnsafeInline(http);
        return http.build();
    }
}
