/*
 * Represents a parent folder together with the dataroom that contains it. getFolder and
 * getInDataroomId return the stored ids, while getDataroom always throws, so callers branch on
 * isDataroom or isFolder before asking for either id. Its raw form, built by RawParentId, is the
 * folder's UUID rather than the dataroom's.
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
public final class FolderParentId implements ParentId {
    @NonNull
    private final DataroomId inDataroomId;
    @NonNull
    private final FolderId folderId;

    /**
     * This throws even though the containing dataroom is known; getInDataroomId is the way to read
     * that id.
     */
    @Override
    public DataroomId getDataroom() {
        throw new IllegalStateException("Parent is not a dataroom!");
    }

    @Override
    public @NonNull FolderId getFolder() {
        return folderId;
    }

    @Override
    public @NonNull DataroomId getInDataroomId() {
        return inDataroomId;
    }

    @Override
    public boolean isDataroom() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return true;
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
        return "ParentId(inDataroomId=" + getInDataroomId() + ", folderId=" + getFolder() + ")";
    }
}
