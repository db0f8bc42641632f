/*
 * Immutable public link record tying a token id and secret value to a target parent, its creator
 * and its creation time. Every component is required. Stored tokens are rebuilt through from,
 * while newFor mints a fresh one with a random id, a random secret and the current time.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.time.Instant;
import java.util.Objects;

public record PublicLinkToken(
        PublicLinkTokenId id,
        PublicLinkTokenValue token,
        ParentId target,
        SecutransferUserId createdBy,
        UniformPreciseTime createdOn
) {

    public PublicLinkToken {
        Objects.requireNonNull(id);
        Objects.requireNonNull(token);
        Objects.requireNonNull(target);
        Objects.requireNonNull(createdBy);
        Objects.requireNonNull(createdOn);
    }

    public static PublicLinkToken from(
            PublicLinkTokenId id,
            PublicLinkTokenValue token,
            ParentId target,
            SecutransferUserId createdBy,
            UniformPreciseTime createdOn
    ) {
        return new PublicLinkToken(id, token, target, createdBy, createdOn);
    }

    public static PublicLinkToken newFor(ParentId target, SecutransferUserId createdBy) {
        return new PublicLinkToken(
                PublicLinkTokenId.newId(),
                PublicLinkTokenValue.newValue(),
                target,
                createdBy,
                UniformPreciseTime.from(Instant.now().toEpochMilli())
        );
    }
}
