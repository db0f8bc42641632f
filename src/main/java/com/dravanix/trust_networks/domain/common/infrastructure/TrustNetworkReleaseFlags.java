/*
 * Maps each trust network feature to a fixed release flag key and asks ReleaseFlagResolver about
 * it, doing one lookup per call with no caching.
 */
package com.dravanix.trust_networks.domain.common.infrastructure;

import com.dravanix.config.resolver.ReleaseFlagResolver;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Facade around raw trust network release flags.
 */
@Service
@AllArgsConstructor
public class TrustNetworkReleaseFlags {

    private final ReleaseFlagResolver resolver;

    public boolean isPeerCommunicationEnabled() {
        return resolver.isReleaseFlagEnabled("dravanix.releaseFlags.trustNetworks.peerCommunication.enabled");
    }

    public boolean isSyncWithRegistryEnabled() {
        return resolver.isReleaseFlagEnabled("dravanix.releaseFlags.trustNetworks.syncWithRegistry.enabled");
    }

    public boolean isWithdrawalEventsEnabled() {
        // These two keys sit under the secumails namespace rather than trustNetworks, and the
        // withdrawal and password reset availability checks depend on them alone.
        return resolver.isReleaseFlagEnabled("dravanix.releaseFlags.secumails.withdrawDelivery.enabled");
    }

    public boolean isPasswordResetEventsEnabled() {
        return resolver.isReleaseFlagEnabled("dravanix.releaseFlags.secumails.resetDeliveryPassword.enabled");
    }

    public boolean isSenderSecuPassResetEnabled() {
        return resolver.isReleaseFlagEnabled("dravanix.releaseFlags.trustNetworks.senderSecuPassReset.enabled");
    }
}
