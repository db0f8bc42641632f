/*
 * Enumerates the argument names that connection validation errors can point at, each holding the
 * key string returned by its generated getter.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ConnectionArgumentNameCode implements ArgumentNameCode {
    TOKEN("token"),
    PARTNER_URL("partner.url"),
    FORWARD_EMAIL_DOMAIN("forward.email.domain");

    final String nameCode;
}
