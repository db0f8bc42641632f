/*
 * Request to clear a content item's classification; Lombok rejects a null content id.
 */
package com.dravanix.dataroom.domain.classification.application;

import java.util.UUID;

import lombok.NonNull;

public record ContentClassificationRemoveRequest(@NonNull UUID contentId) implements ContentClassificationOperationRequest { }
