/*
 * Immutable UserGroupError that carries only an error code, built through from. UserGroupLoader
 * creates it for missing groups, and a null code is rejected.
 */
package com.dravanix.secumails.domain.usergroup.model.error;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserGroupDomainError implements UserGroupError {
    @NonNull
    UserGroupErrorCode reason;

    public static UserGroupDomainError from(UserGroupErrorCode reason) {
        return new UserGroupDomainError(reason);
    }
}
