/*
 * Writes public link creation and deletion into the activity log once the publishing transaction
 * has committed, so changes that are rolled back leave no entry. Because fallbackExecution is
 * true, events published outside any transaction are still handled immediately. Each handler
 * forwards the event id, target link, acting user and event time to LogPublicLinkActivity.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkCreated;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkDeleted;
import com.dravanix.dataroom.domain.activity.application.LogPublicLinkActivity;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
@RequiredArgsConstructor
public class PublicLinkActivityLogListener {

    private final LogPublicLinkActivity logPublicLinkActivity;

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void onPublicLinkCreated(PublicLinkCreated event) {
        logPublicLinkActivity.logCreation(event.eventId(), event.target(), event.createdBy(), event.when());
    }

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void onPublicLinkDeleted(PublicLinkDeleted event) {
        // The deleting user is passed as the actor, in the same slot that the creator takes on
        // creation.
        logPublicLinkActivity.logDeletion(event.eventId(), event.target(), event.deletedBy(), event.when());
    }
}
