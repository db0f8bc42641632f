/*
 * Turns domain dataroom events into rows in the activity table. The interface method checks the
 * concrete event type and hands it to one builder per deletion-period event. Each builder copies
 * the dataroom's id and name, the event time, and the acting user's id, email and names into a new
 * entity. It then saves the entity through the Spring Data repository. Events of any other type
 * write nothing.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodAdded;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodRemoved;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodUpdated;
import com.dravanix.dataroom.domain.file.model.DataroomActivityType;
import com.dravanix.user.domain.user.model.SecutransferUser;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * The constructor is package-private, so only code in this package, such as its configuration, can
 * create the repository with the Spring Data repository it needs.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DataroomActivityDatabaseRepository implements DataroomActivities {
    private final DataroomActivityEntityRepository dataroomActivityEntityRepository;

    /**
     * The branches cannot both run for one event. An event that matches none of the three types is
     * dropped, with no row and no exception.
     */
    @Override
    public void save(Dataroom dataroom, SecutransferUser secutransferUser, DataroomEvent dataroomEvent) {
        if(dataroomEvent instanceof DataroomDeletionPeriodRemoved dataroomDeletionPeriodRemoved) {
            storeDeletionPeriodRemovedEvent(dataroom, secutransferUser, dataroomDeletionPeriodRemoved);
        } else if (dataroomEvent instanceof DataroomDeletionPeriodUpdated dataroomDeletionPeriodUpdated) {
            storeDeletionPeriodUpdated(dataroom, secutransferUser, dataroomDeletionPeriodUpdated);
        } else if (dataroomEvent instanceof DataroomDeletionPeriodAdded dataroomDeletionPeriodAdded) {
            storeDeletionPeriodAdded(dataroom, secutransferUser, dataroomDeletionPeriodAdded);
        }
    }

    /**
     * Records both sides of the change. For example, a period changed from 30 to 90 days is stored
     * as previous "30" and new "90".
     */
    private void storeDeletionPeriodUpdated(Dataroom dataroom, SecutransferUser secutransferUser, DataroomDeletionPeriodUpdated dataroomDeletionPeriodUpdated) {
        dataroomActivityEntityRepository.save(
                new DataroomActivityDatabaseEntity(dataroom.getId().getId(),
                        dataroom.getName().getName(),
                        dataroomDeletionPeriodUpdated.getWhen().getTime(),
                        secutransferUser.getId().getId(),
                        secutransferUser.getEmail().getEmail(),
                        secutransferUser.getFullName().getFirstName(),
                        secutransferUser.getFullName().getLastName(),
                        DataroomActivityType.DELETION_PERIOD_UPDATED,
                        String.valueOf(dataroomDeletionPeriodUpdated.getPreviousDeletionPeriodInDays()),
                        String.valueOf(dataroomDeletionPeriodUpdated.getNewDeletionPeriodInDays())));
    }

    /**
     * An added period has no earlier value, so the previous value stays null and only the new day
     * count is stored. For example, adding 14 days stores previous null and new "14".
     */
    private void storeDeletionPeriodAdded(Dataroom dataroom, SecutransferUser secutransferUser, DataroomDeletionPeriodAdded dataroomDeletionPeriodAdded) {
        dataroomActivityEntityRepository.save(
                new DataroomActivityDatabaseEntity(dataroom.getId().getId(),
                        dataroom.getName().getName(),
                        dataroomDeletionPeriodAdded.getWhen().getTime(),
                        secutransferUser.getId().getId(),
                        secutransferUser.getEmail().getEmail(),
                        secutransferUser.getFullName().getFirstName(),
                        secutransferUser.getFullName().getLastName(),
                        DataroomActivityType.DELETION_PERIOD_ADDED,
                        null,
                        String.valueOf(dataroomDeletionPeriodAdded.getNewDeletionPeriodInDays())));
    }

    /**
     * The reverse of the added case. The old day count goes in the previous value and the new
     * value is null, because no period remains.
     */
    private void storeDeletionPeriodRemovedEvent(Dataroom dataroom, SecutransferUser secutransferUser, DataroomDeletionPeriodRemoved dataroomDeletionPeriodRemoved) {
        dataroomActivityEntityRepository.save(
                new DataroomActivityDatabaseEntity(dataroom.getId().getId(),
                        dataroom.getName().getName(),
                        dataroomDeletionPeriodRemoved.getWhen().getTime(),
                        secutransferUser.getId().getId(),
                        secutransferUser.getEmail().getEmail(),
                        secutransferUser.getFullName().getFirstName(),
                        secutransferUser.getFullName().getLastName(),
                        DataroomActivityType.DELETION_PERIOD_REMOVED,
                        String.valueOf(dataroomDeletionPeriodRemoved.getPreviousDeletionPeriodInDays()),
                        null));
    }
}
