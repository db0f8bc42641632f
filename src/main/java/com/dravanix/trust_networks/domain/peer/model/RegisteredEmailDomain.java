/*
 * Models an email domain registration as a closed set of four immutable states, each exposing only
 * the transitions allowed from it. Transition methods never change the object; they return a
 * RegisteredDomainEvent carrying the id, the type that RegisteredEmailDomains.trigger accepts. All
 * states share id, domain and claimedBy, while dnsChallengeValue and lastVerificationError exist
 * only on the states that keep them.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.UUID;

import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainActivated;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainErrored;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRejected;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainRemoved;
import com.dravanix.trust_networks.domain.peer.model.RegisteredDomainEvent.DomainReverted;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Being sealed, a switch over the four permitted states can be exhaustive, so adding a state
 * forces every such switch to be updated.
 */
public sealed interface RegisteredEmailDomain permits RegisteredEmailDomain.ActiveEmailDomain, RegisteredEmailDomain.ErrorEmailDomain, RegisteredEmailDomain.RejectedEmailDomain, RegisteredEmailDomain.RequestedEmailDomain {
    RegisteredEmailDomainId getId();
    EmailDomain getDomain();
    UUID getClaimedBy();
    /**
     * Removal is offered from every state, so it is the only transition not tied to a particular
     * subclass.
     */
    default DomainRemoved remove() {
        return DomainRemoved.now(getId());
    }

    /**
     * State holding the DNS challenge value; it can be activated, errored or rejected but has no
     * revert.
     */
    @Value
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class RequestedEmailDomain implements RegisteredEmailDomain {
        RegisteredEmailDomainId id;
        EmailDomain domain;
        UUID claimedBy;
        String dnsChallengeValue;

        /**
         * Lombok makes the constructor private, so these from factories are the only way to build
         * a state; unlike RegisteredEmailDomainId, no argument here is null-checked.
         */
        public static RequestedEmailDomain from(RegisteredEmailDomainId id, EmailDomain domain, UUID claimedBy, String dnsChallengeValue) {
            return new RequestedEmailDomain(id, domain, claimedBy, dnsChallengeValue);
        }

        public DomainActivated activate() {
            return DomainActivated.now(id);
        }
        public DomainErrored error(String error) {
            return DomainErrored.now(id, error);
        }
        public DomainRejected reject(String reason) {
            return DomainRejected.now(id, reason);
        }
    }

    /**
     * State with no challenge value; it cannot be activated again but can be errored, rejected or
     * reverted.
     */
    @Value
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class ActiveEmailDomain implements RegisteredEmailDomain {
        RegisteredEmailDomainId id;
        EmailDomain domain;
        UUID claimedBy;

        public static ActiveEmailDomain from(RegisteredEmailDomainId id, EmailDomain domain, UUID claimedBy) {
            return new ActiveEmailDomain(id, domain, claimedBy);
        }

        public DomainErrored error(String error) {
            return DomainErrored.now(id, error);
        }
        public DomainRejected reject(String reason) {
            return DomainRejected.now(id, reason);
        }
        public DomainReverted revert() {
            return DomainReverted.now(id);
        }
    }

    /**
     * Keeps the challenge value alongside lastVerificationError and is the only state that allows
     * activate, error, reject and revert.
     */
    @Value
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class ErrorEmailDomain implements RegisteredEmailDomain {
        RegisteredEmailDomainId id;
        EmailDomain domain;
        UUID claimedBy;
        String dnsChallengeValue;
        String lastVerificationError;

        public static ErrorEmailDomain from(RegisteredEmailDomainId id, EmailDomain domain, UUID claimedBy, String dnsChallengeValue, String lastVerificationError) {
            return new ErrorEmailDomain(id, domain, claimedBy, dnsChallengeValue, lastVerificationError);
        }

        public DomainActivated activate() {
            return DomainActivated.now(id);
        }
        /**
         * Named reError because this state is already errored; it builds the same DomainErrored
         * event that error builds on the other states.
         */
        public DomainErrored reError(String error) {
            return DomainErrored.now(id, error);
        }
        public DomainRejected reject(String reason) {
            return DomainRejected.now(id, reason);
        }
        public DomainReverted revert() {
            return DomainReverted.now(id);
        }
    }

    /**
     * Keeps the error text but not the challenge value; it can be activated or reverted, but not
     * errored or rejected again.
     */
    @Value
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class RejectedEmailDomain implements RegisteredEmailDomain {
        RegisteredEmailDomainId id;
        EmailDomain domain;
        UUID claimedBy;
        String lastVerificationError;

        public static RejectedEmailDomain from(RegisteredEmailDomainId id, EmailDomain domain, UUID claimedBy, String lastVerificationError) {
            return new RejectedEmailDomain(id, domain, claimedBy, lastVerificationError);
        }

        public DomainActivated activate() {
            return DomainActivated.now(id);
        }
        public DomainReverted revert() {
            return DomainReverted.now(id);
        }
    }
}
