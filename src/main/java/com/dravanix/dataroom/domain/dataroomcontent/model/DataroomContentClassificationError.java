/*
 * Immutable error carrying one content error code. The private constructor forces creation through
 * from, Lombok rejects a null reason, and any DataroomContentErrorCode is accepted, not only
 * classification codes.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentClassificationError implements DataroomContentError {
    @NonNull
    DataroomContentErrorCode reason;

    public static DataroomContentClassificationError from(DataroomContentErrorCode reason) {
        return new DataroomContentClassificationError(reason);
    }
}
