/*
 * Two outcomes of a DNS challenge verification request: scheduled or already approved.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum VerifyDnsChallengeResult {
    VERIFICATION_SCHEDULED,
    ALREADY_APPROVED
}
