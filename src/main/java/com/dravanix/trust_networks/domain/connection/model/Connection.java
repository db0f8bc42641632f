/*
 * A connection to a partner server in one of its states. Every state can add a forward e-mail
 * domain name that no connection uses yet, and remove one it holds; both only return the event,
 * which the trigger applies.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.application.ConnectionReader;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameError;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameError;
import com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain.DeleteForwardEmailDomainNameErrorCode;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameAdded;
import com.dravanix.trust_networks.domain.connection.model.events.ForwardEmailDomainNameDeleted;
import com.dravanix.trust_networks.domain.user.model.UserId;

import io.vavr.control.Either;

import java.util.Set;

/**
 * Read-side contract shared by every connection state, plus two default checks on forward domain
 * names. Both checks only read getForwardEmailDomainNames and, when adding, the ConnectionReader.
 * They change nothing and return either a domain error or an event stamped now. Persisting the
 * change is left to whoever applies the event.
 */
public interface Connection {

    ConnectionId getConnectionId();

    UserId getCreatedBy();

    PartnerUrl getPartnerUrl();

    OpaqueToken getOwnToken();

    UniformPreciseTime getCreatedAt();

    UniformPreciseTime getUpdatedAt();

    /**
     * The add and delete defaults test membership here. ForwardEmailDomainName compares its string
     * as written, so names that differ only in case count as different.
     */
    Set<ForwardEmailDomainName> getForwardEmailDomainNames();

    /**
     * Refuses a name this connection already holds, and one that another connection holds.
     */
    default Either<AddForwardEmailDomainNameError, ForwardEmailDomainNameAdded> addForwardEmailDomainName(
            final ForwardEmailDomainName name, final ConnectionReader connectionReader) {
        // Checked before the reader is queried. A repeat on this same connection therefore reports
        // FORWARD_EMAIL_DOMAIN_NAME_ALREADY_SET, with no lookup done.
        if (getForwardEmailDomainNames().contains(name)) {
            return Result.fail(AddForwardEmailDomainNameDomainError.from(
                    AddForwardEmailDomainNameErrorCode.FORWARD_EMAIL_DOMAIN_NAME_ALREADY_SET));
        }
        // Looks up any connection that already holds the name. Its id and partner URL go into the
        // error so the caller can tell which connection blocks the add.
        final var holder = connectionReader.findByEmailDomain(name);
        if (holder.isPresent()) {
            return Result.fail(AddForwardEmailDomainNameDomainError.from(
                    AddForwardEmailDomainNameErrorCode.FORWARD_EMAIL_DOMAIN_NAME_ALREADY_EXISTS,
                    holder.get().getConnectionId(), holder.get().getPartnerUrl()));
        }
        // Success yields only the event. The name set returned by getForwardEmailDomainNames is
        // unchanged at this point.
        return Result.success(ForwardEmailDomainNameAdded.now(getConnectionId(), name));
    }

    default Either<DeleteForwardEmailDomainNameError, ForwardEmailDomainNameDeleted> deleteForwardEmailDomainName(
            final ForwardEmailDomainName name) {
        // An unknown name fails with NOT_FOUND. Unlike adding, no other connection is consulted.
        if (!getForwardEmailDomainNames().contains(name)) {
            return Result.fail(DeleteForwardEmailDomainNameDomainError.from(
                    DeleteForwardEmailDomainNameErrorCode.FORWARD_EMAIL_DOMAIN_NAME_NOT_FOUND));
        }
        return Result.success(ForwardEmailDomainNameDeleted.now(getConnectionId(), name));
    }
}
