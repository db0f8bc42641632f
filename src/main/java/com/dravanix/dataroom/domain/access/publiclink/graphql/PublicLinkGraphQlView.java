/*
 * GraphQL view of whether a folder is publicly shared and, when a token is present, the token's
 * value.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.application.FolderPublicLinkVisibility;

public record PublicLinkGraphQlView(boolean isPubliclyShared, String token) {

  public static final PublicLinkGraphQlView NOT_PUBLICLY_SHARED =
      new PublicLinkGraphQlView(false, null);

  public static final PublicLinkGraphQlView PUBLICLY_SHARED_WITHOUT_TOKEN =
      new PublicLinkGraphQlView(true, null);

  /**
   * A null token on the visibility gives a null token here rather than an exception; the two
   * constants cover the cases where no token is available.
   */
  public static PublicLinkGraphQlView from(FolderPublicLinkVisibility visibility) {
    return new PublicLinkGraphQlView(
        visibility.isPubliclyShared(),
        visibility.token() == null ? null : visibility.token().value());
  }
}
