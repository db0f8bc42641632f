/*
 * Error for adding a forward email domain name, carrying its reason and, optionally, the
 * connection ID and partner URL involved. Both factories return the interface type: one leaves
 * both extras empty, the other requires both, so the two Optionals are always either both present
 * or both absent.
 */
package com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain;

import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public class AddForwardEmailDomainNameDomainError implements AddForwardEmailDomainNameError {
    @NonNull
    private final AddForwardEmailDomainNameErrorCode reason;

    private final Optional<ConnectionId> connectionId;
    private final Optional<PartnerUrl> partnerUrl;

    public static AddForwardEmailDomainNameError from(AddForwardEmailDomainNameErrorCode reason) {
        return new AddForwardEmailDomainNameDomainError(reason, Optional.empty(), Optional.empty());
    }

    /**
     * A null connectionId or partnerUrl throws NullPointerException here, before Optional.of is
     * reached.
     */
    public static AddForwardEmailDomainNameError from(AddForwardEmailDomainNameErrorCode reason, @NonNull ConnectionId connectionId, @NonNull PartnerUrl partnerUrl) {
        return new AddForwardEmailDomainNameDomainError(reason, Optional.of(connectionId), Optional.of(partnerUrl));
    }
}
