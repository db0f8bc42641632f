/*
 * Why an account was created. ADMINISTRATION is an account saved by the user administration.
 */
package com.dravanix.user.domain.user.model;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum AccountCreationSource {
    TRUST_NETWORK(false),
    SECUMAIL_RECIPIENT(false),
    ADMINISTRATION(false);

    private final boolean provesInboxOwnership;

    /**
     * Whether creating the account this way shows that its owner controls the e-mail inbox.
     */
    public boolean provesInboxOwnership() {
        return provesInboxOwnership;
    }
}
