/*
 * An immutable value whose compact constructor checks only the delivery id.
 */
package com.dravanix.trust_networks.domain.forwarding.model.dto;

import java.util.Objects;

/**
 * Reference to a delivery pending release.
 *
 * <p>The remoteDeliveryId is required; the recipientEmail may be null.
 */
public record PendingReleaseRef(
        String remoteDeliveryId,
        String recipientEmail
) {
  public PendingReleaseRef {
    // Fails fast with NullPointerException; recipientEmail is not checked.
    Objects.requireNonNull(remoteDeliveryId, "remoteDeliveryId must not be null");
  }
}
