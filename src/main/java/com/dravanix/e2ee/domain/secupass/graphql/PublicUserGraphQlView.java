/*
 * GraphQL view of what anyone may see of a user: the id and the SecuPass's public key.
 */
package com.dravanix.e2ee.domain.secupass.graphql;

import com.dravanix.e2ee.domain.secupass.model.SecuPass;

import lombok.Value;

@Value
public class PublicUserGraphQlView {
    String id;
    String publicKey;

    public static PublicUserGraphQlView from(SecuPass secuPass) {
        return new PublicUserGraphQlView(secuPass.getSecutransferUserId().getId().toString(), secuPass.getPublicKey());
    }
}
