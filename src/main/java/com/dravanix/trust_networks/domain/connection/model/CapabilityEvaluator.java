/*
 * Tells which optional features both this server and a partner offer; a feature is used only
 * when both sides have it.
 */
package com.dravanix.trust_networks.domain.connection.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Holds this server's and a partner's Capabilities, paired through from. Each feature question
 * checks both feature sets on every call, and no answer is cached. An unnamed feature is never
 * reported by this class.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CapabilityEvaluator {
    private final Capabilities own;
    private final Capabilities partner;

    public static CapabilityEvaluator from(final Capabilities own, final Capabilities partner) {
        return new CapabilityEvaluator(own, partner);
    }

    public boolean e2EAccessRelease() {
        return both(Features.SECUMAILS_E2EACCESSRELEASE);
    }

    public boolean downloadEvents() {
        return both(Features.SECUMAILS_DOWNLOADEVENTS);
    }

    public boolean withdrawalEvents() {
        return both(Features.SECUMAILS_WITHDRAWALEVENTS);
    }

    public boolean passwordResetEvents() {
        return both(Features.SECUMAILS_PASSWORDRESETEVENTS);
    }

    public boolean senderSecuPassReset() {
        return both(Features.SECUMAILS_SENDERSECUPASSRESET);
    }

    public boolean recipientNotNotifiedEvents() {
        return both(Features.SECUMAILS_RECIPIENTNOTNOTIFIEDEVENTS);
    }

    /**
     * Plain set membership, so the answer depends on Feature equality. A feature that only one
     * side offers, or that neither offers, gives false.
     */
    private boolean both(final Feature feature) {
        return own.getFeatures().contains(feature) && partner.getFeatures().contains(feature);
    }
}
