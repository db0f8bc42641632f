/*
 * Collects, per parent id, which users lack a key. It is filled either a whole parent at a time or
 * one access role at a time, and lookups answer false whenever nothing is recorded.
 */
package com.dravanix.dataroom.domain.missingkeys.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stores information about missing keys for user access roles.
 *
 */

public class MissingKeyInformationForAccessRoles {

    private final Map<UUID, Map<UUID, Boolean>> missingKeyInformation = new HashMap<>();

    /**
     * Replaces any earlier entries for this parent, and a null result is stored as an empty map.
     */
    public void putMissingKeyInfoForParent(UUID parentId, Map<UUID, Boolean> missingKeyResult) {
        missingKeyInformation.put(
                parentId,
                missingKeyResult != null
                        ? missingKeyResult
                        : new HashMap<>()
        );
    }

    public void putMissingKeyInfoForAccessRole(AccessRoleForKeyCheck accessRole, boolean isMissing) {
        missingKeyInformation.computeIfAbsent(accessRole.parentId(), uuid -> new HashMap<>())
                .put(accessRole.userId(), isMissing);
    }

    public boolean isUserMissingKeyForParent(UUID parentId, UUID userId) {
        var usersOfParent = missingKeyInformation.get(parentId);
        if (usersOfParent == null) {
            return false;
        }
        // Users who are absent or mapped to null count as not missing.
        return Boolean.TRUE.equals(usersOfParent.get(userId));
    }
}
