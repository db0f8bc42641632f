/*
 * Finds, among the given files, those for which a user has no key yet, and answers the acting
 * user's own keys for them: the acting user decrypts these and encrypts them again for the user.
 * Files for which the acting user holds no key either are left out, as there is nothing to pass on.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class FindMissingKeysForUser {

    private final UserFileEncryptedKeys userFileEncryptedKeys;

    /** Answers the keys in descending file id order, the order the callers page in. */
    public List<UserFileEncryptedKey> resolve(SecutransferUser actingUser, SecutransferUserId userId, Set<FileId> fileIds) {
        Set<FileId> filesWithKey = userFileEncryptedKeys.findAllBy(userId, fileIds).stream()
            .map(key -> key.getFileEncryptionMetaData().getFileId())
            .collect(Collectors.toSet());
        return userFileEncryptedKeys.findAllBy(actingUser.getId(), fileIds).stream()
            .filter(key -> !filesWithKey.contains(key.getFileEncryptionMetaData().getFileId()))
            .sorted(Comparator.comparing((UserFileEncryptedKey key) -> key.getFileEncryptionMetaData().getFileId().getId()).reversed())
            .toList();
    }
}
