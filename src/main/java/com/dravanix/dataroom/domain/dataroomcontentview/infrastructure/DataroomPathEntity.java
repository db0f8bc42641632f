/*
 * One step on the path from a dataroom down to a folder; depth 0 marks the dataroom, which has no
 * parentId.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
public class DataroomPathEntity {
    UUID uuid;

    String name;

    int depth;

    Long createDate;

    UUID parentId;

    boolean encrypted;
}
