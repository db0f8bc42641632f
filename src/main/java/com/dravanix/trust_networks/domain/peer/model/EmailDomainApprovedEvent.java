/*
 * Records that a claimed email domain was approved, keyed to the claiming user as its aggregate id
 * and stamped with a time.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.Value;

/**
 * A claimed email domain was approved
 */
@Value
public class EmailDomainApprovedEvent implements DomainEvent {

    UUID eventId;
    String domainName;
    UUID claimedByUserId;
    UniformPreciseTime when;

    public static EmailDomainApprovedEvent now(String domainName, UUID claimedByUserId) {
        return new EmailDomainApprovedEvent(domainName, claimedByUserId, UniformPreciseTime.now());
    }

    public UUID getAggregateId() {
        return claimedByUserId;
    }

    public EmailDomainApprovedEvent(String domainName, UUID claimedByUserId, UniformPreciseTime when) {
        // Each instance draws its own random eventId, and Lombok's equals includes it, so two
        // events carrying identical data are never equal.
        this.eventId = UUID.randomUUID();
        this.domainName = domainName;
        this.claimedByUserId = claimedByUserId;
        this.when = when;
    }
}
