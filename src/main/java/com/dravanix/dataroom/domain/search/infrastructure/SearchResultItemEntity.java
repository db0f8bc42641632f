/*
 * Carries one search hit as SearchResultMapper builds it: ids as UUIDs, times as epoch
 * milliseconds, and the row type. Lombok adds null checks for the @NonNull fields to the all-args
 * constructor, and @With makes copies with a new size or directChildCount.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.search.application.SearchResultItemType;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Getter
public class SearchResultItemEntity {
    @NonNull UUID id;
    @NonNull String name;
    @With
    @Nullable Long size;
    @NonNull UUID sharer;
    long lastModified;
    long accessibleSince;
    @NonNull UUID containingDataroomId;
    @Nullable UUID parent;
    @NonNull SearchResultItemType type;
    @With
    @Nullable Integer directChildCount;
}
