/*
 * Immutable pairing of a changed content item with its change type; both are required non-null.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import lombok.NonNull;
import lombok.Value;

@Value
public class DataroomContentChanged {
    @NonNull
    DataroomContentItem dataroomContentItem;
    @NonNull
    DataroomContentChangedType type;
}
