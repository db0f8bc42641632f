/*
 * Reacts to a UserFileEncryptedKeysForUserRegistered event by notifying the recipient user. The
 * file ids are collected from each key's encryption metadata. They are then passed, together with
 * the user who got access (getSecutransferUserIdWhoGotGrantedAccess) and the user who registered
 * the keys (getForSecutransferUserId), to NotifyUserAfterDataroomAccessGrantedService.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeysForUserRegistered;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@Log4j2
@AllArgsConstructor
public class UserFileEncryptedKeysForUserRegisteredHandler {

    private final NotifyUserAfterDataroomAccessGrantedService notifyUserAfterDataroomAccessGrantedService;

    @DataroomAsync
    @EventListener
    public void handle(UserFileEncryptedKeysForUserRegistered userFileEncryptedKeysForUserRegistered) {
        log.debug("handle userFileEncryptedKeysForUserRegistered for user {}", userFileEncryptedKeysForUserRegistered.getForSecutransferUserId());
        final SecutransferUserId forSecutransferUserId = userFileEncryptedKeysForUserRegistered.getForSecutransferUserId();
        // Ids keep the event's key order; an event without keys still triggers notifyUser with an
        // empty list.
        final List<com.dravanix.domain.commons.model.FileId> fileIds =
                userFileEncryptedKeysForUserRegistered.getUserFileEncryptedKeys()
                        .stream()
                        .map(e -> e.getFileEncryptionMetaData().getFileId())
                        .toList();

        notifyUserAfterDataroomAccessGrantedService.notifyUser(
                userFileEncryptedKeysForUserRegistered.getSecutransferUserIdWhoGotGrantedAccess(),
                forSecutransferUserId,
                fileIds
        );
    }
}
