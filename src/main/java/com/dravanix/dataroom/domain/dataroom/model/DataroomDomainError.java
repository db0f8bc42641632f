/*
 * Immutable domain error wrapping a single non-null DataroomDomainErrorCode; the private
 * constructor leaves the static from factory as the only creation path.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomDomainError implements DataroomError {

    @NonNull
    DataroomDomainErrorCode reason;

    public static DataroomDomainError from(DataroomDomainErrorCode reason) {
        return new DataroomDomainError(reason);
    }

}
