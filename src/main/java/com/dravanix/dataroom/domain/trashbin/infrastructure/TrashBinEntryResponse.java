/*
 * Flattens a TrashBinEntry into strings for the JSON API, keeping only deletedAt as its domain
 * type.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "EntryResponse", description = "Response object for a Trash Bin Entry")
public record TrashBinEntryResponse(
        String deletionId,
        String entryId,
        String entryName,
        String entryType,
        UniformPreciseTime deletedAt,
        String deletedBy,
        String path) {

    /**
     * entryId is the toString of the deleted entity id object, entryType is the enum constant
     * name, and path is the entity's original location before deletion.
     */
    public static TrashBinEntryResponse from(final TrashBinEntry trashBinEntry) {
        return new TrashBinEntryResponse(
                trashBinEntry.getDeletionId().getId().toString(),
                trashBinEntry.getDeletedEntity().deletedEntityId().toString(),
                trashBinEntry.getDeletedEntity().entryName().getName(),
                trashBinEntry.getDeletedEntity().type().name(),
                trashBinEntry.getDeletedAt(),
                trashBinEntry.getDeletedBy().displayName(),
                trashBinEntry.getDeletedEntity().originalPath().getPath());
    }
}
