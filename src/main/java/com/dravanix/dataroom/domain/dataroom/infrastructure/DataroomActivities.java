/*
 * Contract for recording an activity entry from a dataroom event, together with the dataroom it
 * concerns and the user who acted.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;
import com.dravanix.user.domain.user.model.SecutransferUser;

public interface DataroomActivities {
    void save(Dataroom dataroom, SecutransferUser secutransferUser, DataroomEvent dataroomEvent);
}
