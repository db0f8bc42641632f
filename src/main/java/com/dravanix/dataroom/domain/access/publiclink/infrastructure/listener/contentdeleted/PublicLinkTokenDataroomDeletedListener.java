/*
 * Handles a DataroomDeleted event by asking PublicLinkTokens to delete the token whose target is
 * the deleted SecuRoom itself.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PublicLinkTokenDataroomDeletedListener {
    private final PublicLinkTokens publicLinkTokens;

    @DataroomAsync
    @EventListener
    public void onDataroomDeleted(DataroomDeleted dataroomDeleted) {
        // The event's raw id is wrapped into a DataroomId and then into a ParentId with no folder.
        // The database repository deletes by target id, so this reaches the token on the SecuRoom
        // itself rather than tokens on folders inside it.
        publicLinkTokens.deleteFor(ParentId.from(DataroomId.from(dataroomDeleted.getDataroomId())));
    }
}
