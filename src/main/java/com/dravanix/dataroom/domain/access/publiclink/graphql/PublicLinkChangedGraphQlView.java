/*
 * Flattens a PublicLinkChanged event into the subscription payload: the target id and change type
 * pass through unchanged, and the dataroom id wrapper is reduced to its raw UUID.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.application.PublicLinkChangeType;
import com.dravanix.dataroom.domain.access.publiclink.application.PublicLinkChanged;

import java.util.UUID;

public record PublicLinkChangedGraphQlView(
    UUID targetId, UUID dataroomId, PublicLinkChangeType type) {

  public static PublicLinkChangedGraphQlView from(PublicLinkChanged changed) {
    return new PublicLinkChangedGraphQlView(
        changed.targetId(), changed.dataroomId().getId(), changed.type());
  }
}
