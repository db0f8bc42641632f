/*
 * Holds one page of search results: each item is mapped to its list of DataroomPathEntity, in
 * insertion order as LinkedHashMap keeps it, plus a hasAfter flag.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;

import java.util.LinkedHashMap;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Getter
public class SearchResultEntity {
    LinkedHashMap<SearchResultItemEntity, List<DataroomPathEntity>> searchResultItemToPath;
    private boolean hasAfter;
}
