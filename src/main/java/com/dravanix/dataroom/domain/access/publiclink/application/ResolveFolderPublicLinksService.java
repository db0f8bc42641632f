/*
 * Reads every public-link token of the dataroom once, keyed by target id, and uses that map both
 * to find which requested folders a public link covers and to look up a folder's own token. The
 * caller's access roles for the folders are then read, and determineVisibilityPerFolder combines
 * the three inputs folder by folder: visibility to the caller is checked before sharing, and the
 * READ_PUBLIC_LINK action before a token is exposed.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * For one dataroom and a set of folder ids, resolves which of those folders are publicly
 * shared and how the caller relates to them, in one pass.
 *
 * <p>Folders the caller's access roles do not cover always collapse to
 * {@link FolderPublicLinkVisibility#NOT_PUBLICLY_SHARED}. The token value is only returned
 * when the caller may read the folder's public link; otherwise a shared folder is
 * {@code PUBLICLY_SHARED_WITHOUT_TOKEN}.
 */
@Service
@RequiredArgsConstructor
public class ResolveFolderPublicLinksService {

    private final PublicLinkTokens publicLinkTokens;
    private final FilterFoldersCoveredByPublicLink filterFoldersCoveredByPublicLink;
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * Map each supplied folder id to its {@link FolderPublicLinkVisibility}. Every input id
     * appears in the result — never-shared folders collapse to
     * {@link FolderPublicLinkVisibility#NOT_PUBLICLY_SHARED}.
     */
    public Map<UUID, FolderPublicLinkVisibility> resolveFor(DataroomId inDataroomId, Set<FolderId> folderIds,
                                                            SecutransferUserId caller) {
        var tokenByTarget = publicLinkTokens.findAllInDataroom(inDataroomId);
        if (tokenByTarget.isEmpty()) {
            // Without any public link in the dataroom no access roles need to be read.
            return folderIds.stream().collect(Collectors.toMap(
                    FolderId::getId, id -> FolderPublicLinkVisibility.NOT_PUBLICLY_SHARED));
        }
        var sharedFolderIds = filterFoldersCoveredByPublicLink.folderIdsCoveredByPublicLink(inDataroomId, folderIds, tokenByTarget);
        // Only the first returned role set is used; when there is none, accessRoles is null and
        // every folder resolves to NOT_PUBLICLY_SHARED.
        var accessRoles = assignedAccessRoles
                .findAllForSecutransferUserForFolders(folderIds, caller)
                .stream()
                .findFirst()
                .orElse(null);
        return determineVisibilityPerFolder(folderIds, inDataroomId, sharedFolderIds, tokenByTarget, accessRoles);
    }

    static Map<UUID, FolderPublicLinkVisibility> determineVisibilityPerFolder(
            Iterable<FolderId> folderIds,
            DataroomId inDataroomId,
            Set<UUID> sharedFolderIds,
            Map<UUID, PublicLinkToken> tokenByTarget,
            AssignedAccessRolesForUserInDataroom accessRoles) {
        var visibilityByFolderId = new HashMap<UUID, FolderPublicLinkVisibility>();
        for (var folderId : folderIds) {
            var parentId = ParentId.from(inDataroomId, folderId);
            // A null role set counts as not visible, so a caller without roles learns nothing
            // about which folders are shared.
            boolean visible = accessRoles != null && accessRoles.covers(parentId);
            // Visibility is tested first, so a shared folder the caller cannot reach looks exactly
            // like one that was never shared.
            if (!visible || !sharedFolderIds.contains(folderId.getId())) {
                visibilityByFolderId.put(folderId.getId(), FolderPublicLinkVisibility.NOT_PUBLICLY_SHARED);
                continue;
            }
            // READ_PUBLIC_LINK is checked on the folder itself, not on the link's target.
            boolean canManage = accessRoles.isActionAuthorized(
                    FolderAction.ofParent(FolderActionName.READ_PUBLIC_LINK, parentId));
            // The token is looked up by the folder's own id, so a folder in sharedFolderIds that
            // is not itself a token target has no entry and yields PUBLICLY_SHARED_WITHOUT_TOKEN
            // even for a caller allowed to read links.
            var token = tokenByTarget.get(folderId.getId());
            var visibility = canManage && token != null
                    ? FolderPublicLinkVisibility.sharedWithToken(token.token())
                    : FolderPublicLinkVisibility.PUBLICLY_SHARED_WITHOUT_TOKEN;
            visibilityByFolderId.put(folderId.getId(), visibility);
        }
        // The result is a HashMap, so its iteration order does not follow the order of the input
        // ids.
        return visibilityByFolderId;
    }
}
