/*
 * Names the content fields a listing can be sorted by, each paired with a property-name string
 * exposed through the generated getter; ID maps to "UUID" and ACCESSIBLE_SINCE to
 * "madeAccessibleAt".
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import lombok.Getter;

@Getter
public enum DataroomContentGraphQlSortProperty {

    ID("UUID"),
    SHARED_AT("sharedAt"),
    NAME("name"),
    SIZE("size"),
    SHARER("sharer"),
    STATE("state"),
    LAST_MODIFIED("lastModified"),
    ACCESSIBLE_SINCE("madeAccessibleAt");

    private final String propertyName;

    DataroomContentGraphQlSortProperty(String propertyName) {
        this.propertyName = propertyName;
    }
}
