/*
 * Immutable pairing of a file version set id with its status.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

import com.dravanix.domain.commons.model.FileVersionSetId;

public record FileStatusInformation(
        FileVersionSetId fileVersionSetId,
        FileStatus status
) {

}
