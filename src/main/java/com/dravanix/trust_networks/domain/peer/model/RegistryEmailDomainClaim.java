/*
 * Registry operations for claiming, unclaiming and DNS-verifying an email domain, each taking an
 * active identity key and returning either a typed error or a result through vavr's Either;
 * unclaim succeeds with Void, so its right side carries no value.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.trust_networks.domain.peer.model.error.ClaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.UnclaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.VerifyDnsChallengeError;

import io.vavr.control.Either;

public interface RegistryEmailDomainClaim {
    Either<ClaimDomainError, RegistryClaimResult> claimDomain(EmailDomain domain, PeerIdentityKey.Active identityKey);
    Either<UnclaimDomainError, Void> unclaimDomain(EmailDomain domain, PeerIdentityKey.Active identityKey);
    Either<VerifyDnsChallengeError, VerifyDnsChallengeResult> verifyDnsChallenge(EmailDomain domain, PeerIdentityKey.Active identityKey);
}
