/*
 * Wraps a file status for GraphQL responses.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;

public record FileStatusGraphQlView(FileStatus status) {
}
