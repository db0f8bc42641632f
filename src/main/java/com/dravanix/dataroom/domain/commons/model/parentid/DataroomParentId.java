/*
 * Represents a parent that is a dataroom itself, holding only its DataroomId. Both getDataroom and
 * getInDataroomId return that same id, and getFolder always throws. The raw form comes from
 * RawParentId, which unwraps the dataroom id's UUID. Instances are built only inside the package
 * through the constructor, as ParentId.from(DataroomId) does.
 */
package com.dravanix.dataroom.domain.commons.model.parentid;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@EqualsAndHashCode
public final class DataroomParentId implements ParentId {
    @NonNull
    private final DataroomId dataroomId;

    @Override
    public DataroomId getDataroom() {
        return dataroomId;
    }

    /**
     * Callers must check isFolder first, because a dataroom parent has no folder id.
     */
    @Override
    public FolderId getFolder() {
        throw new IllegalStateException("Parent is not a folder!");
    }

    @Override
    public DataroomId getInDataroomId() {
        return dataroomId;
    }

    @Override
    public boolean isDataroom() {
        return true;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public RawParentId getRawParentId() {
        return RawParentId.from(this);
    }

    @Override
    public Optional<UUID> getOrphanedId() {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "ParentId(inDataroomId=" + getInDataroomId() + ", dataroomId=" + getDataroom() + ")";
    }
}
