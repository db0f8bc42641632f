/*
 * Immutable id-and-name pair for one step in a content path. Lombok generates equality over both
 * fields, and the private constructor forces creation through of, whose @NonNull parameters reject
 * nulls.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class PathSegment {

    private final UUID segmentId;
    private final FileSystemCompatibleName name;

    public static PathSegment of(@NonNull UUID segmentId, @NonNull FileSystemCompatibleName name) {
        return new PathSegment(segmentId, name);
    }

    /**
     * True only when both the id and the name are equal; name equality is whatever
     * FileSystemCompatibleName.equals defines.
     */
    public boolean hasSameIdAndName(@NonNull UUID id, @NonNull FileSystemCompatibleName name) {
        return hasSameIdAs(id) && hasSameNameAs(name);
    }

    private boolean hasSameIdAs(@NonNull UUID comparisonId) {
        return this.getSegmentId().equals(comparisonId);
    }

    private boolean hasSameNameAs(@NonNull FileSystemCompatibleName comparedName) {
        return this.getName().equals(comparedName);
    }

}
