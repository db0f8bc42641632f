/*
 * Exposes the publicLinkChanged GraphQL subscription. With the public-link-sharing release flag
 * on, it finds the calling user from the DGS environment, asks the event bridge for that user's
 * change stream and maps each event to a GraphQL view. The flag check runs before anything is
 * subscribed, so a disabled feature fails the request instead of yielding an empty stream.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.PublicLinkChangedEventBridge;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.graphql.UnsupportedApiException;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsSubscription;

import lombok.RequiredArgsConstructor;

import org.reactivestreams.Publisher;

@DgsComponent
@RequiredArgsConstructor
public class PublicLinkChangedGraphQlService {

  private final ReleaseFlagResolver releaseFlagResolver;
  private final PublicLinkChangedEventBridge publicLinkChangedEventBridge;

  /** Streams the public link changes for the authenticated caller. */
  @DgsSubscription(field = "publicLinkChanged")
  public Publisher<PublicLinkChangedGraphQlView> publicLinkChanged(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
    // Checked on every subscription request; with the flag off, no user lookup or bridge call
    // happens.
    if (!releaseFlagResolver.isReleaseFlagEnabled(
        "dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
      throw new UnsupportedApiException("Endpoint not callable yet");
    }
    final SecutransferUser user =
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
    // The stream is requested by user id, and each element is converted as it arrives rather than
    // up front.
    return publicLinkChangedEventBridge
        .publicLinkChangedFor(user.getId())
        .map(PublicLinkChangedGraphQlView::from);
  }
}
