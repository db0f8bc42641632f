/*
 * Wraps a deleted entity's UUID; Lombok rejects a null id.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import java.util.UUID;

import lombok.NonNull;

public record DeletedEntityId(@NonNull UUID id) {}
