/*
 * Non-null UUID wrapper identifying a public link token. newId draws a random UUID, and from wraps
 * an existing one.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import java.util.Objects;
import java.util.UUID;

public record PublicLinkTokenId(UUID id) {

    public PublicLinkTokenId {
        Objects.requireNonNull(id);
    }

    public static PublicLinkTokenId from(UUID id) {
        return new PublicLinkTokenId(id);
    }

    public static PublicLinkTokenId newId() {
        return new PublicLinkTokenId(UUID.randomUUID());
    }
}
