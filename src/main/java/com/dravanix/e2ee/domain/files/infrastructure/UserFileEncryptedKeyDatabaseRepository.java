/*
 * UserFileEncryptedKeys on USERFILEENCRYPTEDKEY.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetaData;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@AllArgsConstructor
public class UserFileEncryptedKeyDatabaseRepository implements UserFileEncryptedKeys {

    private final UserFileEncryptedKeyEntityRepository repository;

    @Override
    public List<UserFileEncryptedKey> findAllBy(SecutransferUserId userId, Set<FileId> fileIds) {
        // An empty set returns at once, so no IN query with zero values is sent.
        if (fileIds.isEmpty()) {
            return List.of();
        }
        // Rebuilds each domain key from the row's user, file and key text. Order is whatever the
        // database returns, and a file with no row for this user is simply absent.
        return repository.findAllByUseruuidAndFileuuidIn(userId.getId(), fileIds.stream().map(FileId::getId).toList()).stream()
                .map(entity -> new UserFileEncryptedKey(SecutransferUserId.from(entity.getUseruuid()),
                        FileEncryptionMetaData.from(FileId.from(entity.getFileuuid())), entity.getEncryptedFileKey()))
                .toList();
    }

    @Override
    @Transactional
    public void saveAll(Collection<UserFileEncryptedKey> keys) {
        for (var key : keys) {
            UUID fileuuid = key.getFileEncryptionMetaData().getFileId().getId();
            UUID useruuid = key.getSecutransferUserId().getId();
            // Looks up the row for this file and user first. An existing row is updated in place;
            // otherwise a new row with a fresh random id is made, keeping the FILEUUID/USERUUID
            // pair unique.
            var entity = repository.findByFileuuidAndUseruuid(fileuuid, useruuid)
                    .orElseGet(() -> new UserFileEncryptedKeyDatabaseEntity(UUID.randomUUID(), fileuuid, useruuid, null));
            entity.setEncryptedFileKey(key.getEncryptedFileKey());
            repository.save(entity);
        }
    }

    @Override
    public void deleteAllForFile(FileId fileId) {
        repository.deleteAllForFile(fileId.getId());
    }

    @Override
    public void deleteAllForUser(SecutransferUserId userId, Set<FileId> fileIds) {
        // Skips the bulk delete for an empty set, as findAllBy skips the read.
        if (!fileIds.isEmpty()) {
            repository.deleteAllForUser(userId.getId(), fileIds.stream().map(FileId::getId).toList());
        }
    }
}
