/*
 * Port that deletes the trash bin entry for a deletion id, returning either the removed entry or a
 * TrashBinError.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;

import io.vavr.control.Either;

public interface DeleteTrashBinEntry {

    Either<TrashBinError, TrashBinEntry> deleteEntry(DeletionId deletionId);
}
