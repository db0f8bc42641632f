/*
 * Holds the domain part of an email address in lower case, either given directly or cut from an
 * address after its last '@'.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Value object representing a lower-cased email domain
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EmailDomain {

    String value;

    public static EmailDomain from(String emailDomainName) {
        return new EmailDomain(emailDomainName.toLowerCase());
    }

    public static Optional<EmailDomain> ofAddress(@Nullable String emailAddress) {
        if (emailAddress == null) return Optional.empty();
        var atIndex = emailAddress.lastIndexOf('@');
        if (atIndex < 0 || atIndex == emailAddress.length() - 1) return Optional.empty();
        return Optional.of(EmailDomain.from(emailAddress.substring(atIndex + 1)));
    }

}
