/*
 * Maps PublicLinkDetails to its GraphQL shape. It unwraps the dataroom id and token to plain
 * values and turns the creation instant into epoch milliseconds, so an instant one second after
 * the epoch becomes 1000.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.application.PublicLinkDetails;

import java.util.UUID;

public record PublicLinkDetailsGraphQlView(
    UUID dataroomId,
    String dataroomName,
    UUID targetId,
    String targetName,
    String token,
    long createdAt,
    boolean canManage) {

  public static PublicLinkDetailsGraphQlView from(PublicLinkDetails details) {
    return new PublicLinkDetailsGraphQlView(
        details.dataroomId().getId(),
        details.dataroomName(),
        details.targetId(),
        details.targetName(),
        details.token().value(),
        details.createdOn().toEpochMilli(),
        details.canManage());
  }
}
