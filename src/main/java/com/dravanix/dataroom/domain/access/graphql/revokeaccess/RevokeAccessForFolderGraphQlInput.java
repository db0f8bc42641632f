/*
 * Mutable input bound from the revokeAccessForFolder mutation argument. Only forUserId may be
 * null, while Lombok's @NonNull makes the other setters throw NullPointerException on null.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@NoArgsConstructor
public class RevokeAccessForFolderGraphQlInput {

    @NonNull
    private UUID forDataroomId;

    private @Nullable UUID forUserId;

    @NonNull
    private String forUserEmail;

    @NonNull
    private UUID forFolderId;
}
