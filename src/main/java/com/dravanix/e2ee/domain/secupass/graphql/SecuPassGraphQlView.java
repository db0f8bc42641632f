/*
 * GraphQL view of a user's SecuPass.
 */
package com.dravanix.e2ee.domain.secupass.graphql;

import com.dravanix.e2ee.domain.secupass.model.SecuPass;

import lombok.Value;

@Value
public class SecuPassGraphQlView {
    String userId;
    String publicKey;

    /**
     * The user id is rendered as the standard hyphenated UUID text of 36 characters; the public
     * key passes through unchanged.
     */
    public static SecuPassGraphQlView from(SecuPass secuPass) {
        return new SecuPassGraphQlView(secuPass.getSecutransferUserId().getId().toString(), secuPass.getPublicKey());
    }
}
