/*
 * Defines the closed set of events recorded for a registered email domain. Each event is an
 * immutable value that can only be built through its static now() factory, which stamps the
 * current UniformPreciseTime and a fresh random event id. DomainRequested,
 * DomainApprovedByRegistry and DomainRejectedByRegistry mint a new RegisteredEmailDomainId, while
 * the others take an existing id from the caller. getAggregateId reads that id back, so every
 * event can be keyed to its domain record.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Because the permits list is closed, a switch over this type can be exhaustive. Any new event
 * class must be added here and to every such switch.
 */
public sealed interface RegisteredDomainEvent extends DomainEvent
        permits RegisteredDomainEvent.DomainRequested,
                RegisteredDomainEvent.DomainApprovedByRegistry,
                RegisteredDomainEvent.DomainRejectedByRegistry,
                RegisteredDomainEvent.DomainRemoved,
                RegisteredDomainEvent.DomainActivated,
                RegisteredDomainEvent.DomainErrored,
                RegisteredDomainEvent.DomainRejected,
                RegisteredDomainEvent.DomainReverted {

    RegisteredEmailDomainId getRegisteredEmailDomainId();

    /**
     * The Lombok getter on each nested class supplies getRegisteredEmailDomainId, and the
     * aggregate id is the UUID inside it. Nothing checks for null, so an event built with a null
     * id throws NullPointerException here.
     */
    default UUID getAggregateId() {
        return getRegisteredEmailDomainId().getId();
    }

    // Each event instance gets its own random eventId on construction.
    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainRequested implements RegisteredDomainEvent {
        /**
         * This field has an initializer, so Lombok leaves it out of the private constructor. It is
         * still part of equals and hashCode, so two events with identical payload and time almost
         * never compare equal.
         */
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final EmailDomain domain;
        private final UUID claimedBy;
        private final String dnsChallengeValue;
        private final UniformPreciseTime when;

        /**
         * Calls create() instead of accepting an id, so every call starts a fresh aggregate
         * identity. The challenge value is stored exactly as passed, with no validation.
         */
        public static DomainRequested now(EmailDomain domain, UUID claimedBy, String dnsChallengeValue) {
            return new DomainRequested(
                    RegisteredEmailDomainId.create(),
                    domain, claimedBy, dnsChallengeValue,
                    UniformPreciseTime.now()
            );
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainApprovedByRegistry implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final EmailDomain domain;
        private final UUID claimedBy;
        private final UniformPreciseTime when;

        /**
         * Like DomainRequested.now, this mints a new RegisteredEmailDomainId; the caller supplies
         * only the domain and claimant.
         */
        public static DomainApprovedByRegistry now(EmailDomain domain, UUID claimedBy) {
            return new DomainApprovedByRegistry(
                    RegisteredEmailDomainId.create(),
                    domain, claimedBy,
                    UniformPreciseTime.now()
            );
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainRejectedByRegistry implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final EmailDomain domain;
        private final UUID claimedBy;
        private final UniformPreciseTime when;

        /**
         * Has the same shape as DomainApprovedByRegistry; only the class tells the two outcomes
         * apart.
         */
        public static DomainRejectedByRegistry now(EmailDomain domain, UUID claimedBy) {
            return new DomainRejectedByRegistry(
                    RegisteredEmailDomainId.create(),
                    domain, claimedBy,
                    UniformPreciseTime.now()
            );
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainRemoved implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final UniformPreciseTime when;

        /**
         * Takes the caller's existing id, so the event attaches to whatever aggregate that id
         * already names.
         */
        public static DomainRemoved now(RegisteredEmailDomainId id) {
            return new DomainRemoved(id, UniformPreciseTime.now());
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainActivated implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final UniformPreciseTime when;

        /**
         * Carries only the id and the time; any further activation data has to live elsewhere.
         */
        public static DomainActivated now(RegisteredEmailDomainId id) {
            return new DomainActivated(id, UniformPreciseTime.now());
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainErrored implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final String errorReason;
        private final UniformPreciseTime when;

        /**
         * Stores errorReason verbatim, and null or empty strings are accepted.
         */
        public static DomainErrored now(RegisteredEmailDomainId id, String errorReason) {
            return new DomainErrored(id, errorReason, UniformPreciseTime.now());
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainRejected implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final String errorReason;
        private final UniformPreciseTime when;

        /**
         * Its fields match DomainErrored exactly, so handlers must dispatch on the class rather
         * than on the field contents.
         */
        public static DomainRejected now(RegisteredEmailDomainId id, String errorReason) {
            return new DomainRejected(id, errorReason, UniformPreciseTime.now());
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    final class DomainReverted implements RegisteredDomainEvent {
        private final UUID eventId = UUID.randomUUID();
        private final RegisteredEmailDomainId registeredEmailDomainId;
        private final UniformPreciseTime when;

        /**
         * Like DomainRemoved and DomainActivated, this records only which aggregate changed and
         * when.
         */
        public static DomainReverted now(RegisteredEmailDomainId id) {
            return new DomainReverted(id, UniformPreciseTime.now());
        }
    }
}
