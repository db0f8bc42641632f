/*
 * Describes one access role, on a dataroom or on a folder inside it, whose user's key is to be
 * checked; a dataroom id is always required.
 */
package com.dravanix.dataroom.domain.missingkeys.model;

import java.util.UUID;

public record AccessRoleForKeyCheck(
        UUID dataroomId,
        UUID folderId,
        UUID userId,
        boolean pending
) {

    public AccessRoleForKeyCheck {
        if (dataroomId == null) {
            throw new IllegalArgumentException("dataroomId must be set");
        }
    }

    public boolean isForDataroom() {
        return folderId == null;
    }

    /**
     * The folder id is used when it is set, otherwise the dataroom id.
     */
    public UUID parentId() {
        return folderId != null ? folderId : dataroomId;
    }
}
