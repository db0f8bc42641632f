/*
 * Payload returned by the create mutation, flattening a PublicLinkToken into the target id, the
 * token string and the token id.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;

import java.util.UUID;

public record CreatePublicLinkTokenPayloadGraphQlView(UUID targetId, String token, UUID publicLinkTokenId) {

    /**
     * The targetId comes from the raw id of the token's target parent, so the client gets back the
     * same id it sent.
     */
    public static CreatePublicLinkTokenPayloadGraphQlView from(PublicLinkToken publicLinkToken) {
        return new CreatePublicLinkTokenPayloadGraphQlView(publicLinkToken.target().getRawParentId().getId(), publicLinkToken.token().value(), publicLinkToken.id().id());
    }

}
