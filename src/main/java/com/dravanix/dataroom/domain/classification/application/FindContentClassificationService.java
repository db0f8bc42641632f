/*
 * Looks up stored classifications for a set of content ids by delegating directly to the
 * repository.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ContentClassification;
import com.dravanix.dataroom.domain.classification.model.ContentClassifications;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FindContentClassificationService {

    private final ContentClassifications contentClassifications;

    /**
     * The list comes straight from findBy, so whatever it does with ids that have no
     * classification passes through unchanged.
     */
    public List<ContentClassification> getClassificationByContentIds(Set<ClassificationContentId> contentIds) {
        return contentClassifications.findBy(contentIds);
    }

}
