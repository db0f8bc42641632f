/*
 * Receives AllAccessesOfUserToDataroomRevoked events, marked @DataroomAsync, and forwards the
 * event's user id and dataroom id unchanged to the handler, which does all the work.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AllAccessesOfUserToDataroomRevoked;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class AllAccessesOfUserToDataroomRevokedListener {

    private final AllAccessesOfUserToDataroomRevokedHandler handler;

    @EventListener
    @DataroomAsync
    public void listenTo(AllAccessesOfUserToDataroomRevoked allAccessesOfUserToDataroomRevoked) {
        handler.handle(allAccessesOfUserToDataroomRevoked.getUserId(), allAccessesOfUserToDataroomRevoked.getDataroomId());
    }

}
