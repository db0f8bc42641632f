/*
 * Holds the GraphQL input for a status change. Its status may be null.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public final class FileStatusInput {

    private FileStatus status;

}
