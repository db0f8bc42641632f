/*
 * Exposes three dataroom counts from Datarooms: all datarooms, available ones, and available ones
 * whose name matches a search pattern; it adds no logic of its own.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GetTotalCountOfDatarooms {

    private final Datarooms datarooms;

    public long totalCountOfAllDatarooms() {
        return datarooms.getTotalCount();
    }

    public long totalAvailableCountOfDataroomsBySearchPattern(String searchPattern) {
        return datarooms.countAvailableByNamePattern(searchPattern);
    }

    public long totalAvailableCount() {
        return datarooms.getTotalAvailableCount();
    }

}
