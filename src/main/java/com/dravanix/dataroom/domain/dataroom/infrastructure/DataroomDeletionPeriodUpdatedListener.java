/*
 * Reacts to DataroomDeletionPeriodUpdated through Spring's @EventListener. It looks up the
 * dataroom and the acting user, and when both exist it stores a dataroom activity for the change.
 * If either is missing, it only logs an error and returns normally, without throwing back to the
 * publisher.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodUpdated;
import com.dravanix.dataroom.domain.file.model.DataroomActivityType;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
@Log4j2
public class DataroomDeletionPeriodUpdatedListener
{
    private final Datarooms            datarooms;
    private final SecutransferUsers    secutransferUsers;
    private final DataroomActivities   dataroomActivities;

    @EventListener
    public void handleDeletionPeriodUpdated(DataroomDeletionPeriodUpdated dataroomDeletionPeriodUpdated) {
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomDeletionPeriodUpdated.dataroomId());
        Optional<SecutransferUser> secutransferUserOptional = secutransferUsers.findBy(dataroomDeletionPeriodUpdated.getSecutransferUserId());

        // Both lookups always run first. A missing dataroom or a missing user leads to the same
        // error branch.
        if (!dataroomOptional.isEmpty() && !secutransferUserOptional.isEmpty()) {
            dataroomActivities.save(dataroomOptional.get(), secutransferUserOptional.get(), dataroomDeletionPeriodUpdated);
        } else {
            // The log names DELETION_PERIOD_UPDATED, the activity type the event would have been
            // recorded under.
            log.error("Dataroom activity could not be saved for id {}, userId {} and activity type {}",
                    dataroomDeletionPeriodUpdated.getDataroomId().toString(),
                    dataroomDeletionPeriodUpdated.getSecutransferUserId().getId().toString(),
                    DataroomActivityType.DELETION_PERIOD_UPDATED.name());
        }

    }
}
