/*
 * Empties the whole trash bin once a TrashBinDisabled event is published, in a handler marked
 * DataroomAsync. The event type is named in the annotation, so the handler takes no parameter and
 * never reads the event's contents.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinDisabled;
import com.dravanix.dataroom.domain.trashbin.application.EmptyTrashBinService;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class TrashBinDisabledListener {

    private final EmptyTrashBinService emptyTrashBinService;

    @DataroomAsync
    @EventListener(TrashBinDisabled.class)
    public void listen() {
        log.debug("Emptying trash bin as it has been disabled");
        emptyTrashBinService.emptyTrashBin();
    }
}
