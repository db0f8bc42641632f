/*
 * JPA entity for one claimed email domain: its public UUID, domain name, lifecycle status and the
 * UUID of the claimant, plus the DNS challenge and last verification error that go with the
 * status.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "TRUSTNETWORKS_REGISTERED_EMAIL_DOMAIN")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RegisteredEmailDomainDatabaseEntity {

    /**
     * Stored by name, so renaming a constant breaks the reading of existing rows.
     */
    public enum Status {
        REQUESTED,
        ACTIVE,
        ERROR,
        REJECTED
    }

    /**
     * Internal database key; the domain code identifies rows by uuid instead.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "UUID", nullable = false, unique = true)
    UUID uuid;

    /**
     * Unique, so the database refuses a second row for the same domain string.
     */
    @Column(name = "DOMAIN", nullable = false, unique = true)
    String domain;

    @Column(name = "STATUS", nullable = false)
    @Enumerated(EnumType.STRING)
    Status status;

    @Column(name = "CLAIMED_BY", nullable = false, columnDefinition = "BINARY(16)")
    UUID claimedBy;

    /**
     * Value of the DNS challenge used to verify the domain.
     * Stored as plain value.
     */
    @Column(name = "DNS_CHALLENGE_VALUE", length = 64)
    String dnsChallengeValue;

    /**
     * Limited to 64 characters; the code that writes error reasons truncates them to fit.
     */
    @Column(name = "LAST_VERIFICATION_ERROR", length = 64)
    String lastVerificationError;

    /**
     * Leaves id to the database identity column and lastVerificationError null.
     */
    RegisteredEmailDomainDatabaseEntity(
            UUID uuid,
            String domain,
            Status status,
            UUID claimedBy,
            String dnsChallengeValue
    ) {
        this.uuid = uuid;
        this.domain = domain;
        this.status = status;
        this.claimedBy = claimedBy;
        this.dnsChallengeValue = dnsChallengeValue;
    }
}
