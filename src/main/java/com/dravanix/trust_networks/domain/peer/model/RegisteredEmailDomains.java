/*
 * Lookups over registered email domains return an empty Optional when nothing matches, and trigger
 * takes a transition event and returns a RegisteredEmailDomain.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.List;
import java.util.Optional;

public interface RegisteredEmailDomains {
    List<RegisteredEmailDomain> getAll();
    Optional<RegisteredEmailDomain> getById(RegisteredEmailDomainId id);
    Optional<RegisteredEmailDomain> getByDomain(EmailDomain domain);

    RegisteredEmailDomain trigger(RegisteredDomainEvent event);
}
