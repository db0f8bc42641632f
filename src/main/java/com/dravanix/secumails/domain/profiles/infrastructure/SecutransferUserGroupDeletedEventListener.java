/*
 * Bridges the user module's SecutransferUserGroupDeleted event into the profile domain by handing
 * the deleted group's UUID to UserGroupDeletionHandler.
 */
package com.dravanix.secumails.domain.profiles.infrastructure;

import com.dravanix.secumails.domain.profiles.application.UserGroupDeletionHandler;
import com.dravanix.user.domain.group.model.SecutransferUserGroupDeleted;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
@RequiredArgsConstructor
public class SecutransferUserGroupDeletedEventListener {

    private final UserGroupDeletionHandler userGroupDeletionHandler;

    @EventListener
    @Transactional
    public void handleSecutransferUserGroupDeleted(final SecutransferUserGroupDeleted event) {
        userGroupDeletionHandler.handleUserGroupDeletion(event.getSecutransferUserGroupId().getId());
    }
}
