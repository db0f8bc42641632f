/*
 * Immutable GraphQL view of a Folder, with ids flattened to strings and timestamps to
 * epoch-millisecond longs. The private constructor means instances are only built through from.
 * Lombok's @NonNull checks make construction throw NullPointerException if any of the marked
 * strings is null.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import com.dravanix.dataroom.domain.commons.graphql.ParentGraphQlView;
import com.dravanix.dataroom.domain.folder.model.Folder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderGraphQlView implements ParentGraphQlView {
  @NonNull String id;
  long createdAt;
  @NonNull String name;
  @NonNull String parentFolderId;
  @NonNull String dataroomId;
  @NonNull String createdBySecutransferUser;
  long fileSystemLastModified;

  public static FolderGraphQlView from(Folder folder) {
    // The parent id is read through the raw parent id, and its UUID is turned into a string like
    // the other ids.
    String parentFolderId = folder.getParentId().getRawParentId().getId().toString();

    // Arguments follow field declaration order, which the generated all-args constructor requires.
    return new FolderGraphQlView(
        folder.getId().getId().toString(),
        folder.getCreatedAt().getTime().toEpochMilli(),
        folder.getName().getName(),
        parentFolderId,
        folder.getDataroomId().getId().toString(),
        folder.getCreatedBySecutransferUser().getId().toString(),
        folder.getLastModified().getTime().toEpochMilli());
  }
}
