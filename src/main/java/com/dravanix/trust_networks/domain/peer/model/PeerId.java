/*
 * Value wrapper around a UUID; equality compares the UUID, and Lombok rejects a null UUID.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class PeerId {

  @NonNull UUID id;

  private PeerId(@NonNull final UUID id) {
    this.id = id;
  }

  public static PeerId from(final UUID id) {
    return new PeerId(id);
  }
}
