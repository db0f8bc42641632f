/*
 * Reacts to every item soft-delete. It records a trash-bin entry when an actor started the
 * deletion directly, and then, if the trash-bin setting is off, asks
 * DisabledTrashBinCleanupService to remove the entry once the deletion is finished. The setting is
 * read from GetSecuroomsSettings on each event, so a change takes effect from the next event on.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.domain.commons.model.ItemSoftDeleted;
import com.dravanix.dataroom.domain.settings.shared.GetSecuroomsSettings;
import com.dravanix.dataroom.domain.trashbin.application.TrashBinService;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Listener which is responsible for listening to all {@link ItemSoftDeleted} events and managing the Trash-Bin.
 * When an item gets soft deleted directly by the user, a Trash-Bin entry is created for it. If the Trash Bin is
 * disabled, the item is additionally hard deleted as soon as its deletion is finished.
 */
@Component
@AllArgsConstructor
@Log4j2
public class ItemSoftDeletedListener {

    private final TrashBinService trashBinService;
    private final GetSecuroomsSettings getSecuroomsSettings;
    private final DisabledTrashBinCleanupService disabledTrashBinCleanupService;


    /**
     * A {@link ItemSoftDeleted} event is not a "root" event, if the trigger is not directly by an actor.
     * While deleting a folder or dataroom, the same item can be soft deleted multiple times.
     * In the context of the Trash-Bin, the item which is deleted multiple times needs to be displayed only once in order not
     * to be confused by the user.
     */
    private static boolean isNotRootEvent(ItemSoftDeleted softDeleted) {
        return !softDeleted.getTrigger().isDirectlyTriggeredByActor();
    }

    private void createEntryIfFirstTrigger(ItemSoftDeleted softDeleted) {
        if (isNotRootEvent(softDeleted)) {
            return;
        }
        // Only root events get this far, so each deletion the user sees produces exactly one
        // entry. The deletion id and actor come from the trigger, and the time comes from the
        // event.
        DeletedEntity deletedEntity = DTOToDeletedEntityMapper.mapToDeletedEntity(softDeleted.getDeletedItem());
        DeletedBy deletedBy = DeletedBy.from(softDeleted.getTrigger().getActor());
        trashBinService.createEntry(softDeleted.getTrigger().getDeletionId(), softDeleted.getWhen(), deletedBy, deletedEntity);
    }

    private boolean isTrashBinDisabled() {
        return !getSecuroomsSettings.getSettings().trashBinSettings().trashBinEnabled();
    }

    @EventListener
    public void listen(ItemSoftDeleted softDeleted) {
        createEntryIfFirstTrigger(softDeleted);
        // Cleanup runs for root and non-root events alike, because the deletion may only count as
        // finished on a later cascaded event. It runs after entry creation, so for a root event
        // the entry is already stored before cleanup may delete it.
        if (isTrashBinDisabled()) {
            disabledTrashBinCleanupService.cleanupIfReady(softDeleted.getDeletionId());
        }
    }
}
