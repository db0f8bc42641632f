/*
 * Flattens an AccessOverview into the listAccess view: group roles, each listing the individual
 * roles derived from it for the same folder scope, plus a separate list of direct individual
 * roles. Assigned and pending individual roles are first split into direct roles and a map keyed
 * by group id and scope folder. Group views then pull their members from that map. Finally, direct
 * roles are collapsed so each user or pending email keeps one entry per target, the one with the
 * highest role.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AccessRoleTargetGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.GroupAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.UserAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.UserGroupGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.AccessOverview;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ListAccessViewMapper {

    private ListAccessViewMapper() {}

    static AccessOverviewGraphQlView toAccessOverview(UUID targetId, AccessOverview overview) {
        List<UserAccessRoleGraphQlView> userTop = new ArrayList<>();
        // The key pairs the group id with the scope folder id, which is null for a dataroom-wide
        // role. A group granted both on the dataroom and on a folder therefore gets two separate
        // member lists.
        Map<GroupScopeKey, List<UserAccessRoleGraphQlView>> membersByGroupAndScope = new HashMap<>();

        for (AssignedAccessRole role : overview.individualAccess().assigned()) {
            // An empty optional becomes null, which partitionMember treats as a direct role.
            UUID derivedFromGroupId = role.getDerivedFromGroupId().map(SecutransferUserGroupId::getId).orElse(null);

            partitionMember(derivedFromGroupId, scopeFolderId(role), toUserView(role),
                    userTop, membersByGroupAndScope);
        }

        for (PendingAssignedAccessRole role : overview.individualAccess().pending()) {
            // Pending roles expose a flag instead of an optional. getDerivedFromGroupId is only
            // read when that flag is true.
            UUID derivedFromGroupId = role.isGroupDerived() ? role.getDerivedFromGroupId().getId() : null;

            partitionMember(derivedFromGroupId, pendingScopeFolderId(role), toPendingUserView(role),
                    userTop, membersByGroupAndScope);
        }

        // Members are only reachable through this lookup. A derived role whose group and scope
        // match no entry in groupRoles appears in neither list.
        List<GroupAccessRoleGraphQlView> groupRoles = overview.groupRoles().stream()
                .map(g -> toGroupView(g, membersByGroupAndScope))
                .toList();

        // Only the direct roles are collapsed. Member lists inside group views keep every derived
        // entry.
        List<UserAccessRoleGraphQlView> collapsedUserTop = collapseToHighestRolePerMemberAndScope(userTop);

        return new AccessOverviewGraphQlView(targetId, groupRoles, collapsedUserTop);
    }

    private static List<UserAccessRoleGraphQlView> collapseToHighestRolePerMemberAndScope(
            List<UserAccessRoleGraphQlView> views) {
        // Insertion order is kept, so the output follows the first appearance of each key, with
        // assigned roles before pending ones.
        Map<MemberScopeKey, UserAccessRoleGraphQlView> best = new LinkedHashMap<>();
        for (UserAccessRoleGraphQlView view : views) {
            // Assigned views have a user id and a null email, while pending views have a null user
            // id and an email. An assigned entry and a pending entry for the same person therefore
            // never merge. Target equality relies on the equals method of
            // AccessRoleTargetGraphQlView.
            MemberScopeKey key = new MemberScopeKey(view.authorizedUserId(), view.pendingUserEmail(), view.forTarget());
            best.merge(key, view, ListAccessViewMapper::higherRole);
        }
        // The result is an unmodifiable list.
        return List.copyOf(best.values());
    }

    private static UserAccessRoleGraphQlView higherRole(UserAccessRoleGraphQlView a, UserAccessRoleGraphQlView b) {
        // Worked example: EDITOR (2) against VIEWER (1) compares to 1, so the EDITOR view is kept
        // whichever side it is on. For equal roles the later assignedOn wins. On an exact tie, a,
        // the value already in the map, is kept.
        int roleOrder = Integer.compare(rolePriority(a.accessRoleName()), rolePriority(b.accessRoleName()));
        if (roleOrder != 0) {
            return roleOrder > 0 ? a : b;
        }
        return a.assignedOn() >= b.assignedOn() ? a : b;
    }

    private static int rolePriority(AccessRoleName role) {
        // There is no default branch, so a new AccessRoleName constant breaks compilation until it
        // is given a priority here.
        return switch (role) {
            case OWNER -> 3;
            case EDITOR -> 2;
            case VIEWER -> 1;
            case PREVIEWER -> 0;
        };
    }

    private static void partitionMember(UUID derivedFromGroupId,
                                         UUID scopeFolderId,
                                         UserAccessRoleGraphQlView userView,
                                         List<UserAccessRoleGraphQlView> userTop,
                                         Map<GroupScopeKey, List<UserAccessRoleGraphQlView>> membersByGroupAndScope) {
        // A null group id means the role was granted to the user directly.
        if (derivedFromGroupId == null) {
            userTop.add(userView);
        } else {
            membersByGroupAndScope
                    .computeIfAbsent(new GroupScopeKey(derivedFromGroupId, scopeFolderId), k -> new ArrayList<>())
                    .add(userView);
        }
    }

    /**
     * Package-visible because ListAccessGraphQlService uses it as a method reference when
     * resolving the group field.
     */
    static UserGroupGraphQlView toGroupView(SecutransferUserGroup group) {
        return UserGroupGraphQlView.from(group);
    }

    private static UserAccessRoleGraphQlView toUserView(AssignedAccessRole role) {
        AccessRoleTargetGraphQlView forTarget;
        // Only ForFolderAssignedAccessRole gets a folder target. Every other assigned role is
        // shown as dataroom-wide.
        if (role instanceof ForFolderAssignedAccessRole forFolder) {
            forTarget = AccessRoleTargetGraphQlView.ofFolder(
                    forFolder.getInDataroom().getId(), forFolder.getForFolder().getId());
        } else {
            forTarget = AccessRoleTargetGraphQlView.ofDataroom(role.getInDataroom().getId());
        }

        // Assigned view: the authorized user id is set, isPending is false and there is no pending
        // email.
        return new UserAccessRoleGraphQlView(
                role.getId().getId(),
                role.getAccessRole().getName(),
                role.getAssignedOn().toEpochMilli(),
                role.getAssignedBySecutransferUser().getId(),
                forTarget,
                role.getToSecutransferUser().getId(),
                false,
                null);
    }

    private static UserAccessRoleGraphQlView toPendingUserView(PendingAssignedAccessRole role) {
        AccessRoleTargetGraphQlView forTarget = role.getForFolder()
                .map(folderId -> AccessRoleTargetGraphQlView.ofFolder(
                        role.getForDataroom().getId(), folderId.getId()))
                .orElseGet(() -> AccessRoleTargetGraphQlView.ofDataroom(role.getForDataroom().getId()));

        // Pending view: there is no authorized user id, isPending is true and the invitee email is
        // set. That null user id is why loadUserView short-circuits on null.
        return new UserAccessRoleGraphQlView(
                role.getId().getId(),
                role.getAccessRoleName(),
                role.getAssignedOn().getTime().toEpochMilli(),
                role.getAssignedBySecutransferUserId().getId(),
                forTarget,
                null,
                true,
                role.getToEmail().getEmail());
    }

    private static GroupAccessRoleGraphQlView toGroupView(GroupAssignedAccessRole role,
                                                           Map<GroupScopeKey, List<UserAccessRoleGraphQlView>> membersByGroupAndScope) {
        // This must produce the same value as scopeFolderId and pendingScopeFolderId for the
        // members, either the folder id or null. Otherwise the lookup below finds nothing.
        UUID scopeFolderId = role.getForParent().isFolder()
                ? role.getForParent().getFolder().getId()
                : null;

        AccessRoleTargetGraphQlView forTarget = role.getForParent().isFolder()
                ? AccessRoleTargetGraphQlView.ofFolder(
                        role.getForParent().getInDataroomId().getId(),
                        role.getForParent().getFolder().getId())
                : AccessRoleTargetGraphQlView.ofDataroom(role.getForParent().getInDataroomId().getId());

        // A group role with no derived members gets an empty list, not null.
        List<UserAccessRoleGraphQlView> members = membersByGroupAndScope
                .getOrDefault(new GroupScopeKey(role.getToGroupId().getId(), scopeFolderId), List.of());

        return new GroupAccessRoleGraphQlView(
                role.getId().getId(),
                role.getAccessRoleName(),
                role.getAssignedOn().toEpochMilli(),
                role.getAssignedBySecutransferUserId().getId(),
                forTarget,
                role.getToGroupId().getId(),
                members);
    }

    private static UUID scopeFolderId(AssignedAccessRole role) {
        return role instanceof ForFolderAssignedAccessRole folderRole
                ? folderRole.getForFolder().getId()
                : null;
    }

    private static UUID pendingScopeFolderId(PendingAssignedAccessRole role) {
        return role.getForFolder().map(FolderId::getId).orElse(null);
    }

    /**
     * Record equality on both fields, with null allowed for folderId, is what makes the member
     * lookup work.
     */
    private record GroupScopeKey(UUID groupId, UUID folderId) {}

    private record MemberScopeKey(UUID userId, String pendingEmail, AccessRoleTargetGraphQlView forTarget) {}
}
