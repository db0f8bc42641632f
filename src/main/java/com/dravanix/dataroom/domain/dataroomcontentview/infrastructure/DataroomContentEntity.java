/*
 * Holds one listing result: the items of a page, the path of folders from the dataroom down, and
 * whether another page follows.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
public class DataroomContentEntity {
    private List<DataroomContentItemEntity> items;
    private List<DataroomPathEntity> path;
    private boolean hasAfter;
}
