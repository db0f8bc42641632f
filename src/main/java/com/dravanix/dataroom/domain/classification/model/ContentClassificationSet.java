/*
 * Domain event recording that a classification was set on a content item. Unlike the change event,
 * it carries only the new id and not the previous one. now() stamps the current time, the field
 * initializer assigns a random eventId, and the content id is the aggregate id.
 */
package com.dravanix.dataroom.domain.classification.model;

import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ContentClassificationSet implements DomainEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    ContentId contentId;
    @NonNull
    ClassificationId classificationId;

    public UUID getAggregateId() {
        return contentId.getId();
    }

    public static ContentClassificationSet now(@NonNull ContentId contentId, @NonNull ClassificationId classificationId) {
        return new ContentClassificationSet(UniformPreciseTime.now(), contentId, classificationId);
    }
}
