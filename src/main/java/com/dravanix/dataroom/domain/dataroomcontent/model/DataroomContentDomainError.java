/*
 * Immutable error for general content operations. Unlike the classification error, its reason is
 * restricted to DataroomContentDomainErrorCode and cannot be null.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentDomainError implements DataroomContentError {
    @NonNull
    DataroomContentDomainErrorCode reason;

    public static DataroomContentDomainError from(DataroomContentDomainErrorCode reason) {
        return new DataroomContentDomainError(reason);
    }
}
