/*
 * Listens for FolderDeleted events and deletes, through PublicLinkTokens, the token whose target
 * is the deleted folder.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PublicLinkTokenFolderDeletedListener {
    private final PublicLinkTokens publicLinkTokens;

    @DataroomAsync
    @EventListener
    public void onFolderDeleted(FolderDeleted folderDeleted) {
        // The ParentId is built from both the SecuRoom id and the folder id, matching how tokens
        // are stored. The database repository deletes by the folder's target id alone, and when no
        // token exists the derived delete finds nothing and does nothing.
        publicLinkTokens.deleteFor(ParentId.from(DataroomId.from(folderDeleted.getDataroomId()), FolderId.from(folderDeleted.getFolderId())));
    }
}
