/*
 * Turns a content id and a classification id into the matching request type.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CreateContentClassificationOperation {

    public static ContentClassificationOperationRequest from(ContentId contentId, ClassificationId classificationId) {
        // A classification value of zero means remove; any other value, e.g. 5, becomes a save
        // request carrying that value.
        return classificationId.getValue() == 0 ? new ContentClassificationRemoveRequest(contentId.getId())
                : new ContentClassificationSaveRequest(contentId.getId(), classificationId.getValue());
    }
}
