/*
 * Common type for classification requests, each naming its target content.
 */
package com.dravanix.dataroom.domain.classification.application;

import java.util.UUID;

public interface ContentClassificationOperationRequest {
    UUID contentId();
}
