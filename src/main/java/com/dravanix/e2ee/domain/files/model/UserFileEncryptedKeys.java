/*
 * The store of users' encrypted file keys: one key per user and file.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface UserFileEncryptedKeys {

    List<UserFileEncryptedKey> findAllBy(SecutransferUserId userId, Set<FileId> fileIds);

    /** Stores the keys, replacing a user's earlier key for the same file. */
    void saveAll(Collection<UserFileEncryptedKey> keys);

    void deleteAllForFile(FileId fileId);

    void deleteAllForUser(SecutransferUserId userId, Set<FileId> fileIds);
}
