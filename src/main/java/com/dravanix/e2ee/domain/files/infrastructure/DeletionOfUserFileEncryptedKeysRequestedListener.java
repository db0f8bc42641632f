/*
 * Deletes users' encrypted file keys when a file is gone or a user lost access to files.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForFileRequested;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForUserRequested;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class DeletionOfUserFileEncryptedKeysRequestedListener {

    private final UserFileEncryptedKeys userFileEncryptedKeys;

    @EventListener
    public void listenFor(DeletionOfUserFileEncryptedKeysForFileRequested request) {
        // The event carries the file id as a raw UUID, so it is wrapped in a FileId before every
        // user's key for that file is deleted.
        userFileEncryptedKeys.deleteAllForFile(FileId.from(request.getFileId()));
    }

    @EventListener
    public void listenFor(DeletionOfUserFileEncryptedKeysForUserRequested request) {
        // Deletes only this user's keys for the listed files; the user's keys for other files
        // stay. An empty file set deletes nothing, because the store skips the query.
        userFileEncryptedKeys.deleteAllForUser(request.getUserId(), request.getFileIds());
    }
}
