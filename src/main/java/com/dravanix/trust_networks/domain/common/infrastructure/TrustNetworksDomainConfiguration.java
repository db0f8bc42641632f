/*
 * Spring configuration for the trust networks domain: it defines shared header names and API path
 * prefixes, merges the entity class sets from the connection, forwarding, e2ee access, peer and
 * peer event areas into one set, and registers the delivery share listener and the connection user
 * lookup service, each with its single dependency.
 */
package com.dravanix.trust_networks.domain.common.infrastructure;

import com.dravanix.trust_networks.domain.authentication.application.FindConnectionUserIdService;
import com.dravanix.trust_networks.domain.connection.application.ValidateOwnTokenService;
import com.dravanix.trust_networks.domain.forwarding.application.ForwardingDeliveryToTrustNetwork;
import com.dravanix.trust_networks.domain.forwarding.infrastructure.DeliveryShareRegisteredListener;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class TrustNetworksDomainConfiguration {

    public static final String CUSTOM_TOKEN_HEADER = "X-API-Token";
    public static final String REGISTRY_TOKEN_HEADER = "X-Registry-Token";
    public static final String PEER_TOKEN_HEADER = "X-Peer-Token";

    public static final String TRUST_NETWORKS_API_PATH_PREFIX = "/api/trustnetworks";
    /**
     * Equals the base prefix with /v1 appended; changing one means changing the other.
     */
    public static final String TRUST_NETWORKS_API_V1_PATH_PREFIX = "/api/trustnetworks/v1";

    @Bean
    Set<Class<?>> trustNetworksDomainEntityClasses(
            @Qualifier("connectionEntityClasses") Set<Class<?>> connectionEntityClasses,
            @Qualifier("forwardingEntityClasses") Set<Class<?>> forwardingEntityClasses,
            @Qualifier("e2eeAccessEntityClasses") Set<Class<?>> e2eeAccessEntityClasses,
            @Qualifier("peerEntityClasses") Set<Class<?>> peerEntityClasses,
            @Qualifier("peerEventEntityClasses") Set<Class<?>> outboundEntityClasses) {
        // Copying into a fresh HashSet leaves the injected sets untouched and collapses any class
        // that more than one group contributes.
        var result = new HashSet<>(connectionEntityClasses);
        result.addAll(forwardingEntityClasses);
        result.addAll(e2eeAccessEntityClasses);
        result.addAll(peerEntityClasses);
        result.addAll(outboundEntityClasses);
        // Set.copyOf returns an unmodifiable set, so consumers cannot add classes later; it throws
        // NullPointerException if any element is null.
        return Set.copyOf(result);
    }

    @Bean
    public DeliveryShareRegisteredListener deliveryShareRegisteredListener(
            ForwardingDeliveryToTrustNetwork forwardingDelivery) {
        return new DeliveryShareRegisteredListener(forwardingDelivery);
    }

    @Bean
    public FindConnectionUserIdService findConnectionUserIdService(ValidateOwnTokenService validateOwnTokenService) {
        return new FindConnectionUserIdService(validateOwnTokenService);
    }
}
