/*
 * Builds the capability set this server advertises to partners. Five features are always present;
 * three more are added only when their TrustNetworkAvailability flag is on.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.Feature;
import com.dravanix.trust_networks.domain.connection.model.Features;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class OwnCapabilityService {
    private final TrustNetworkAvailability availability;

    /**
     * Every call builds a new set and timestamp, so a flag change shows up on the next call. For
     * example, with only withdrawal events enabled the set holds six features; with all three
     * flags on it holds eight.
     */
    public Capabilities get()
    {
        Set<Feature> features=new HashSet<>();
        features.add(Features.SECUMAILS_V1);
        features.add(Features.CONNECTION_V1);
        features.add(Features.SECUMAILS_E2EACCESSRELEASE);
        features.add(Features.SECUMAILS_DOWNLOADEVENTS);
        features.add(Features.SECUMAILS_RECIPIENTNOTNOTIFIEDEVENTS);
        if(availability.isWithdrawalEventsEnabled()) {
            features.add(Features.SECUMAILS_WITHDRAWALEVENTS);
        }
        if(availability.isPasswordResetEventsEnabled()) {
            features.add(Features.SECUMAILS_PASSWORDRESETEVENTS);
        }
        if(availability.isSenderSecuPassResetEnabled()) {
            features.add(Features.SECUMAILS_SENDERSECUPASSRESET);
        }
        return Capabilities.from(1, UniformPreciseTime.now(),features);
    }
}
