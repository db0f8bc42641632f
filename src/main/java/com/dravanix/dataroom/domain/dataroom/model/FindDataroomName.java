/*
 * Port that resolves a dataroom id to its name in file-system-compatible form, wrapped in an
 * Optional.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.Optional;

public interface FindDataroomName {

    Optional<FileSystemCompatibleName> findDataroomName(DataroomId dataroomId);

}
