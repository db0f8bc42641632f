/*
 * Stores a file's keys, each encrypted for one user, after the file's domain has authorized the
 * acting user, and tells every other user of the keys registered for them. Finalizing a file tells
 * that all its users hold a key.
 */
package com.dravanix.e2ee.domain.files.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptionKeyInput;
import com.dravanix.e2ee.domain.files.model.AllUserFileEncryptedKeysForFileRegistered;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetaData;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionError;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionValidationError;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionValidationErrorCode;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeysForUserRegistered;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class RegisterUserFileEncryptionKeysService {

    /**
     * Asked whether the acting user may register keys for the given users, only after every input
     * has passed validation.
     */
    private final DomainSpecificRegisterUserFileEncryptionKeyAuthorizer authorizer;
    private final UserFileEncryptedKeys userFileEncryptedKeys;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Validates every input, then asks for authorization, then stores and publishes. Any failure
     * returns a Left before anything is saved, so a rejected call writes nothing and publishes
     * nothing.
     */
    public Either<FileKeyEncryptionError, List<UserFileEncryptedKey>> registerUserFileEncryptionKey(
            UUID fileId, Collection<UserFileEncryptionKeyInput> inputs, SecutransferUser actingUser) {
        var keys = new ArrayList<UserFileEncryptedKey>();
        for (var input : inputs) {
            var userId = SecutransferUserId.from(input.getUserId());
            // An unparsable user id, or a null or blank key, fails the whole batch with
            // USER_FILE_ENCRYPTION_KEYS_INVALID instead of skipping that input.
            if (Result.hasFailed(userId) || input.getEncryptedFileKey() == null || input.getEncryptedFileKey().isBlank()) {
                return Result.fail(FileKeyEncryptionValidationError.from(FileKeyEncryptionValidationErrorCode.USER_FILE_ENCRYPTION_KEYS_INVALID));
            }
            keys.add(new UserFileEncryptedKey(userId.get(), FileEncryptionMetaData.from(FileId.from(fileId)), input.getEncryptedFileKey()));
        }
        // The set collapses repeated user ids: inputs for users A, B, A give a set of two against
        // three keys, which fails the size check below.
        Set<UUID> forUsers = keys.stream().map(key -> key.getSecutransferUserId().getId()).collect(Collectors.toSet());
        // An empty input collection fails too, so the authorizer is never asked about an empty set
        // of users.
        if (keys.isEmpty() || forUsers.size() != keys.size()) {
            return Result.fail(FileKeyEncryptionValidationError.from(FileKeyEncryptionValidationErrorCode.USER_FILE_ENCRYPTION_KEYS_INVALID));
        }
        if (!authorizer.isAuthorizedToRegisterUserFileEncryptionKeys(fileId, forUsers, actingUser.getId().getId())) {
            return Result.fail(FileKeyEncryptionValidationError.from(
                    FileKeyEncryptionValidationErrorCode.USER_IS_NOT_AUTHORIZED_TO_REGISTER_USER_FILE_ENCRYPTION_KEYS));
        }
        // saveAll replaces a user's earlier key for the same file, so registering again overwrites
        // instead of duplicating.
        userFileEncryptedKeys.saveAll(keys);
        // A key registered for the acting user themself raises no event; every other user gets one
        // event carrying just their own key.
        keys.stream()
                .filter(key -> !key.getSecutransferUserId().equals(actingUser.getId()))
                .forEach(key -> domainEventPublisher.publish(
                        UserFileEncryptedKeysForUserRegistered.now(actingUser.getId(), key.getSecutransferUserId(), List.of(key))));
        return Result.success(keys);
    }

    /**
     * Publishes without looking at the stored keys, so the event is only as accurate as the moment
     * it is called.
     */
    public void finalizeKeyRegistrationForFile(FileId fileId) {
        domainEventPublisher.publish(AllUserFileEncryptedKeysForFileRegistered.now(fileId));
    }
}
