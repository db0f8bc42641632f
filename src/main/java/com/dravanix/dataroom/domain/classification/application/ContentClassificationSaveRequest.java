/*
 * Request to set a content item's classification to the given value.
 */
package com.dravanix.dataroom.domain.classification.application;

import java.util.UUID;

public record ContentClassificationSaveRequest(UUID contentId, int classificationValue) implements ContentClassificationOperationRequest { }
