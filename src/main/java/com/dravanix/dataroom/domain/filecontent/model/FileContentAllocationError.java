/*
 * Reasons a whole file content allocation can fail, each paired with a dotted error code that is
 * read through the generated getter.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum FileContentAllocationError {
    NOT_ENOUGH_SPACE_LEFT("not.enough.space.left"),
    STORAGE_SLOT_ALREADY_IN_USE("storage.slot.already.in.user"),
    STORAGE_IS_LOCKED("storage.is.locked"),
    COULD_NOT_ALLOCATE("could.not.allocate");

    String errorCode;
}
