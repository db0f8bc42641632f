/*
 * Query contract about users who lack a key, checked per dataroom, per folder for a set of users,
 * and across sets of users and folders.
 */
package com.dravanix.dataroom.domain.file.model.missingkeys;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.missingkeys.model.MissingKeyInfo;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

public interface MissingKeys {
    boolean isKeyMissingForUserInDataroom(DataroomId of, SecutransferUserId user);

    List<MissingKeyInfo> isKeyMissingForUsersInFolder(UUID folderId, Set<UUID> userIds);

    /**
     * Lists users missing a key for a file with folder sharing enabled, one Spring Data page at a
     * time.
     */
    List<SecutransferUserId> findUserIdsWithMissingKeysForFileFolderSharingEnabled(FileId of, Pageable pageable);

    List<MissingKeyInfo> findMissingKeysForUsers(Set<UUID> userIds, Set<UUID> folderIds);

}
