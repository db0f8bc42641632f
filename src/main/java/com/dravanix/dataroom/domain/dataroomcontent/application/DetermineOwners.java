/*
 * Looks up the owner users of a dataroom or folder: it turns the dataroom id, or all ancestor ids
 * of a folder, into ParentIds, collects owner role assignments for them, and loads those users.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * This class provides the owners for the given entities.
 */
@RequiredArgsConstructor
@Log4j2
public class DetermineOwners {

    private final Ancestors ancestors;
    private final AssignedAccessRoles assignedAccessRoles;
    private final ValidatedParentIdResolver parentIdResolver;
    private final SecutransferUsers secutransferUsers;

    public List<SecutransferUser> determineOwnersOfDataroom(DataroomId dataroomId) {
        Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(dataroomId.getId());
        // vavr's get throws on a Left, so the dataroom id must resolve to a ParentId.
        ParentId parentId = parentIdEither.get();
        return findOwnerUsers(List.of(parentId));
    }

    public List<SecutransferUser> determineOwnersOfFolder(FolderId folderId) {
        // Every ancestor id must resolve as well, for the same reason; owners of any ancestor
        // count as owners of the folder.
        List<ParentId> parentIds = ancestors.getAllAncestors(folderId).stream()
                .map(parentIdResolver::getParentIdEither)
                .map(Either::get).toList();
        return findOwnerUsers(parentIds);
    }

    private List<SecutransferUser> findOwnerUsers(List<ParentId> parentIds) {
        // Collecting into a set removes a user who owns several ancestors, so each user is loaded
        // once.
        Set<SecutransferUserId> ownerUserIds = assignedAccessRoles.findOwnersForParents(parentIds).stream()
                .map(AssignedAccessRole::getToSecutransferUser)
                .collect(Collectors.toSet());
        // With no owner ids, the user lookup is skipped and an empty list is returned.
        if (ownerUserIds.isEmpty()) {
            return List.of();
        } else {
            return List.copyOf(secutransferUsers.findAllById(ownerUserIds));
        }
    }

}
