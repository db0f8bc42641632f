/*
 * Carries the result of a classification: which content item got which classification ID.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application.dto;

import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;

public record DataroomContentClassification(ContentId contentId, ClassificationId classificationId) {
}
