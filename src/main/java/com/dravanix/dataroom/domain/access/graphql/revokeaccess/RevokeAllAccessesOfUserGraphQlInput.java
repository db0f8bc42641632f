/*
 * Input for revokeAllAccessesOfUser, with ids as plain strings here. A null forUserId selects the
 * path that revokes pending access by email.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@NoArgsConstructor
public class RevokeAllAccessesOfUserGraphQlInput {

    @NonNull
    private String forDataroomId;

    private @Nullable String forUserId;

    @NonNull
    private String forUserEmail;
}
