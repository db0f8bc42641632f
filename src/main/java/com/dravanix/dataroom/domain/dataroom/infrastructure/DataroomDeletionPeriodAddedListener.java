/*
 * Reacts to DataroomDeletionPeriodAdded through Spring's @EventListener. It looks up the dataroom
 * and the acting user, and when both exist it records a dataroom activity for the event. If either
 * is missing, it only logs an error and returns normally, so the event's publisher is not
 * affected.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodAdded;
import com.dravanix.dataroom.domain.file.model.DataroomActivityType;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
@Log4j2
public class DataroomDeletionPeriodAddedListener
{
    private final Datarooms            datarooms;
    private final SecutransferUsers    secutransferUsers;
    private final DataroomActivities   dataroomActivities;

    @EventListener
    public void handleDeletionPeriodAdded(DataroomDeletionPeriodAdded dataroomDeletionPeriodAdded) {
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomDeletionPeriodAdded.dataroomId());
        Optional<SecutransferUser> secutransferUserOptional = secutransferUsers.findBy(dataroomDeletionPeriodAdded.getSecutransferUserId());

        // Both lookups run before the check. A missing dataroom or user leads to the same error
        // branch.
        if (!dataroomOptional.isEmpty() && !secutransferUserOptional.isEmpty()) {
            dataroomActivities.save(dataroomOptional.get(), secutransferUserOptional.get(), dataroomDeletionPeriodAdded);
        } else {
            // The log names DELETION_PERIOD_ADDED, the activity type this event would have been
            // recorded under.
            log.error("Dataroom activity could not be saved for id {}, userId {} and activity type {}",
                    dataroomDeletionPeriodAdded.getDataroomId().toString(),
                    dataroomDeletionPeriodAdded.getSecutransferUserId().getId().toString(),
                    DataroomActivityType.DELETION_PERIOD_ADDED.name());
        }

    }
}
