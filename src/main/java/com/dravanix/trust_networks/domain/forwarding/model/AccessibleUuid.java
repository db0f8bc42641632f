/*
 * Immutable wrapper around a UUID, created through the static from factory; Lombok's null check
 * rejects a null id at construction.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Value object representing the UUID of the accessible resource.
 */
@Value
@RequiredArgsConstructor(staticName = "from")
public class AccessibleUuid {

    @NonNull
    UUID id;

}
