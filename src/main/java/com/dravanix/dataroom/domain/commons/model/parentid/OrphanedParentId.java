/*
 * Represents a parent UUID that matched neither a dataroom nor a folder but was still accepted,
 * and keeps only that bare UUID. Every typed accessor throws, including getInDataroomId, and both
 * isDataroom and isFolder are false. The UUID can therefore be read only through getOrphanedId or
 * getRawParentId.
 */
package com.dravanix.dataroom.domain.commons.model.parentid;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode
public final class OrphanedParentId implements ParentId {
    @NonNull
    private final UUID orphanedId;

    @Override
    public DataroomId getDataroom() {
        throw new IllegalStateException("Parent is not a dataroom!");
    }

    @Override
    public FolderId getFolder() {
        throw new IllegalStateException("Parent is not a folder!");
    }

    @Override
    public DataroomId getInDataroomId() {
        throw new IllegalStateException("Parent id is orphaned as such we do not know which dataroom it addressed!");
    }

    @Override
    public boolean isDataroom() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public RawParentId getRawParentId() {
        return RawParentId.from(this);
    }

    /**
     * The value is always present for this variant, so the orElseThrow in RawParentId never fires
     * for it.
     */
    @Override
    public Optional<UUID> getOrphanedId() {
        return Optional.of(orphanedId);
    }

    @Override
    public String toString() {
        return "ParentId(orphanedId=" + orphanedId + ")";
    }
}
