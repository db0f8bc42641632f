/*
 * Answers feature availability by delegating to TrustNetworkReleaseFlags and, for peer
 * communication and registry sync, also reading the opt-out setting through LoadConfig on every
 * call, so nothing is cached here.
 */
package com.dravanix.trust_networks.domain.common.infrastructure;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.dto.ConfigKey;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Central check for the availability of trust network features.
 *
 * <ul>
 *   <li>Peer communication and the registry sync require their release flag and are disabled when the
 *   installation has opted out of trust networks.</li>
 *   <li>Withdrawal events, password reset events and sender SecuPass resets depend on their release flags only.</li>
 * </ul>
 */
@Service
@AllArgsConstructor
public class TrustNetworkAvailability {

    /**
     * Configuration key read by isOptedOut; public so other code can refer to the same key.
     */
    public static final String OPTED_OUT_CONFIG_KEY = "dravanix.trustnetworks.opted.out";

    private final TrustNetworkReleaseFlags releaseFlags;
    private final LoadConfig loadConfig;

    public boolean isPeerCommunicationEnabled() {
        // The release flag is checked first, and the && short-circuit means the configuration is
        // read only when that flag is on.
        return releaseFlags.isPeerCommunicationEnabled() && !isOptedOut();
    }

    public boolean isSyncWithRegistryEnabled() {
        return releaseFlags.isSyncWithRegistryEnabled() && !isOptedOut();
    }

    public boolean isWithdrawalEventsEnabled() {
        return releaseFlags.isWithdrawalEventsEnabled();
    }

    public boolean isPasswordResetEventsEnabled() {
        return releaseFlags.isPasswordResetEventsEnabled();
    }

    public boolean isSenderSecuPassResetEnabled() {
        return releaseFlags.isSenderSecuPassResetEnabled();
    }

    public boolean isOptedOut() {
        // A missing key yields false, so an installation counts as participating unless the key is
        // explicitly set to true.
        return loadConfig.loadBoolean(ConfigKey.of(OPTED_OUT_CONFIG_KEY), false);
    }
}
