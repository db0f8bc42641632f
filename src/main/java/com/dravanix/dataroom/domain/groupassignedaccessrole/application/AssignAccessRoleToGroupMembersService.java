/*
 * Turns one group-level access role into per-member grant events: it resolves the target dataroom
 * or folder once, builds an event per member, and hands the events to the assigned-role or
 * pending-role repository in bulk batches. assignToAllMembersOf covers every current member and
 * afterwards re-checks that the group assignment still exists. assignMemberToTargets covers one
 * member across many existing group assignments. The class holds no mutable state of its own, and
 * each public call runs in one Spring transaction, so all bulk triggers of a call commit or roll
 * back together.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForDataroomAccessRoleAssignedFromGroup;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForFolderAccessRoleAssignedFromGroup;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.BulkAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.BulkPendingAssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleInvitedFromGroup;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMember;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserState;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Fans a group-level role assignment out onto every current member of the
 * group, creating one {@code AccessRoleAssigned} event per registered member
 * or, for members that have not completed registration yet, a
 * {@code PendingAssignedAccessRoleInvitedFromGroup} event, each tagged with
 * the originating group id.
 */
@Service
@Log4j2
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AssignAccessRoleToGroupMembersService {

    /**
     * Maximum number of fanned-out events per {@code Bulk*Event} trigger.
     */
    private static final int FAN_OUT_CHUNK_SIZE = 200;

    /**
     * Warning templates for the single-member path. The placeholders are the missing target's id,
     * the group id and the member id, in that order.
     */
    private static final String DATAROOM_NOT_AVAILABLE_ASSIGNING_TO_MEMBER = "Dataroom {} not available while assigning group {} access role to member {}; skipping";
    private static final String FOLDER_NOT_AVAILABLE_ASSIGNING_TO_MEMBER = "Folder {} not available while assigning group {} access role to member {}; skipping";
    /**
     * Warning templates for the whole-group fan-out, which skips every member at once, so they
     * take only the target id and the group id.
     */
    private static final String DATAROOM_NOT_AVAILABLE_FANNING_OUT = "Dataroom {} not available while fanning out group {} access role; skipping";
    private static final String FOLDER_NOT_AVAILABLE_FANNING_OUT = "Folder {} not available while fanning out group {} access role; skipping";

    SecutransferUsers secutransferUsers;
    Datarooms datarooms;
    Folders folders;
    AssignedAccessRoles assignedAccessRoles;
    PendingAssignedAccessRoles pendingAssignedAccessRoles;
    /**
     * Read only by the revocation check that follows a whole-group fan-out.
     */
    GroupAssignedAccessRoles groupAssignedAccessRoles;

    /**
     * Fans the group's access role on the given parent out to all current
     * group members, then rolls back if the group assignment was revoked
     * in the meantime.
     */
    @Transactional
    public void assignToAllMembersOf(SecutransferUserGroupId groupId,
            ParentId parent,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            GroupAssignedAccessRoleId groupAssignedAccessRoleId) {
        log.info("Fanning out group {} access role {} onto {} (assignedBy={})",
                groupId.getId(), accessRoleName, parent, assignedBy.getId());

        // The member set is read once, so anyone who joins the group after this query is not
        // covered by this run.
        Set<SecutransferUserGroupMember> members = secutransferUsers.findAllInGroup(groupId);

        // Returning here also skips the revocation check, which does no harm because nothing has
        // been written yet.
        if (members.isEmpty()) {
            log.debug("Group {} has no members; nothing to fan out for {} on {}",
                    groupId.getId(), accessRoleName, parent);
            return;
        }

        // partitioningBy always yields both TRUE and FALSE entries, possibly as empty sets, so the
        // two get calls below never return null. Every state other than REGISTERED counts as not
        // yet registered and receives a pending invite.
        Map<Boolean, Set<SecutransferUserGroupMember>> partitionedMembers = members.stream()
                .collect(Collectors.partitioningBy(
                        member -> member.state() == SecutransferUserState.REGISTERED,
                        Collectors.toSet()));

        Set<SecutransferUserGroupMember> registeredMembers = partitionedMembers.get(Boolean.TRUE);
        Set<SecutransferUserGroupMember> notYetRegisteredMembers = partitionedMembers.get(Boolean.FALSE);

        log.info("Group {} fan-out partition: registered={}, notYetRegistered={}",
                groupId.getId(), registeredMembers.size(), notYetRegisteredMembers.size());

        // One uniform timestamp for the whole fan-out, so every event
        // emitted here (registered and pending alike) shares the same
        // assignedOn.
        UniformPreciseTime assignedOn = UniformPreciseTime.now();

        // A dataroom target needs only its own id. A folder target also carries the id of its
        // dataroom, which must be looked up because every folder event includes the dataroom's id
        // and name.
        if (parent.isDataroom()) {
            fanOutToDataroom(parent.getDataroom(), accessRoleName, assignedBy, groupId,
                    registeredMembers, notYetRegisteredMembers, assignedOn);
        } else {
            fanOutToFolder(parent.getFolder(), parent.getInDataroomId(), accessRoleName, assignedBy, groupId,
                    registeredMembers, notYetRegisteredMembers, assignedOn);
        }

        // Runs after every chunk has been triggered, so a revocation that lands during the fan-out
        // is still seen and undoes all of this call's writes. It also runs when the target was
        // unavailable and nothing was dispatched.
        rollBackIfRevokedMeanwhile(groupId, parent, groupAssignedAccessRoleId);
    }

    /**
     * Marks the current transaction rollback-only if the group assignment
     * no longer exists (checked with a row lock), i.e. it was revoked while
     * the fan-out was running, so no member events from this run are kept.
     */
    private void rollBackIfRevokedMeanwhile(SecutransferUserGroupId groupId, ParentId parent,
            GroupAssignedAccessRoleId groupAssignedAccessRoleId) {
        // If the assignment still exists, the method returns and the transaction commits normally
        // with all dispatched events.
        if (groupAssignedAccessRoles.existsWithRowLock(groupAssignedAccessRoleId)) {
            return;
        }
        log.info("Group {} assignment {} on {} was revoked during fan-out; rolling back",
                groupId.getId(), groupAssignedAccessRoleId.getId(), parent);
        // Spring's currentTransactionStatus needs an active transaction, which exists here because
        // this method is only called from the @Transactional assignToAllMembersOf. Marking the
        // transaction rollback-only lets the method return without throwing while turning the
        // commit into a rollback.
        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
    }

    /**
     * Grants one specific member (rather than every current member of a group)
     * the group's access on each of the given targets.
     */
    @Transactional
    public void assignMemberToTargets(SecutransferUserGroupId groupId, SecutransferUser member, List<GroupAssignedAccessRole> targets) {
        log.info("Granting group {} access to single member {} across {} target(s)",
                groupId.getId(), member.getId().getId(), targets.size());

        // One timestamp is shared by the events for every target, as in the whole-group path.
        UniformPreciseTime assignedOn = UniformPreciseTime.now();
        // The user is converted to the group-member view so the fan-out's event builders can be
        // reused. The registration check is made once and applies to every target.
        SecutransferUserGroupMember groupMember = SecutransferUserGroupMember.from(member);
        boolean registered = groupMember.state() == SecutransferUserState.REGISTERED;

        // Events are collected across all targets first and dispatched together afterwards, so
        // several targets share bulk triggers of at most FAN_OUT_CHUNK_SIZE events. Example: three
        // targets, one of them unavailable, give two events in a single trigger.
        List<AccessRoleAssigned> assignedEvents = new ArrayList<>();
        List<PendingAssignedAccessRoleEvent> pendingEvents = new ArrayList<>();

        for (GroupAssignedAccessRole target : targets) {
            collectMemberEvent(target, groupMember, registered, groupId, assignedOn, assignedEvents, pendingEvents);
        }

        if (!assignedEvents.isEmpty()) {
            // Assigned events go out before pending invites, in separate bulk triggers, matching
            // the order of the whole-group path.
            dispatchAssignedInChunks(assignedEvents, groupId);
        }
        if (!pendingEvents.isEmpty()) {
            dispatchPendingInChunks(pendingEvents, groupId);
        }
    }

    /**
     * Resolves a single group assignment target (dataroom or folder) and
     * collects the member's {@code AccessRoleAssigned} event if registered,
     * or a {@code PendingAssignedAccessRoleInvitedFromGroup} event otherwise.
     * Targets that are no longer available are skipped.
     */
    private void collectMemberEvent(GroupAssignedAccessRole target, SecutransferUserGroupMember member,
            boolean registered, SecutransferUserGroupId groupId, UniformPreciseTime assignedOn,
            List<AccessRoleAssigned> assignedEvents, List<PendingAssignedAccessRoleEvent> pendingEvents) {
        // Each target carries its own parent, role and granting user, so these values vary per
        // target, unlike the whole-group path where they come from the caller.
        ParentId forParent = target.getForParent();
        AccessRoleName accessRoleName = target.getAccessRoleName();
        SecutransferUserId assignedBySecutransferUserId = target.getAssignedBySecutransferUserId();

        // A dataroom target needs one lookup. An unavailable dataroom skips only this target, and
        // the caller's loop goes on with the rest.
        if (forParent.isDataroom()) {
            Dataroom dataroom = datarooms.findBy(forParent.getDataroom()).orElse(null);
            if (dataroom == null) {
                log.warn(DATAROOM_NOT_AVAILABLE_ASSIGNING_TO_MEMBER,
                        forParent.getDataroom().getId(), groupId.getId(), member.id().getId());
                return;
            }
            if (registered) {
                assignedEvents.add(assignedEventForDataroom(member, dataroom, accessRoleName, assignedBySecutransferUserId, groupId, assignedOn));
            } else {
                pendingEvents.add(pendingEventForDataroom(member, dataroom, accessRoleName, assignedBySecutransferUserId, groupId, assignedOn));
            }
            // Ends the dataroom case so it never reaches the folder lookups below.
            return;
        }

        // A folder target needs both its folder and its containing dataroom. If either lookup
        // comes back empty, the target is skipped and nothing is added to either list.
        Folder folder = folders.findBy(forParent.getFolder()).orElse(null);
        if (folder == null) {
            log.warn(FOLDER_NOT_AVAILABLE_ASSIGNING_TO_MEMBER,
                    forParent.getFolder().getId(), groupId.getId(), member.id().getId());
            return;
        }
        Dataroom dataroom = datarooms.findBy(forParent.getInDataroomId()).orElse(null);
        if (dataroom == null) {
            log.warn(DATAROOM_NOT_AVAILABLE_ASSIGNING_TO_MEMBER,
                    forParent.getInDataroomId().getId(), groupId.getId(), member.id().getId());
            return;
        }
        if (registered) {
            assignedEvents.add(assignedEventForFolder(member, dataroom, folder, accessRoleName, assignedBySecutransferUserId, groupId, assignedOn));
        } else {
            pendingEvents.add(pendingEventForFolder(member, dataroom, folder, accessRoleName, assignedBySecutransferUserId, groupId, assignedOn));
        }
    }

    /**
     * Resolves the dataroom once for all members. If it is gone, the whole fan-out is skipped with
     * one warning instead of one per member, and the caller still goes on to the revocation check.
     */
    private void fanOutToDataroom(DataroomId dataroomId,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            Set<SecutransferUserGroupMember> registeredMembers,
            Set<SecutransferUserGroupMember> notYetRegisteredMembers,
            UniformPreciseTime assignedOn) {
        Dataroom dataroom = datarooms.findBy(dataroomId).orElse(null);
        if (dataroom == null) {
            log.warn(DATAROOM_NOT_AVAILABLE_FANNING_OUT, dataroomId.getId(), groupId.getId());
            return;
        }
        // Registered members are dispatched before pending invites, both within the caller's
        // transaction.
        assignToDataroomForRegisteredMembers(dataroom, accessRoleName, assignedBy, registeredMembers, groupId, assignedOn);
        invitePendingForDataroom(dataroom, accessRoleName, assignedBy, notYetRegisteredMembers, groupId, assignedOn);
    }

    /**
     * Works like fanOutToDataroom but needs both the folder and its dataroom. The folder is looked
     * up first, so a missing folder is reported even if the dataroom is gone too.
     */
    private void fanOutToFolder(FolderId folderId,
            DataroomId dataroomId,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            Set<SecutransferUserGroupMember> registeredMembers,
            Set<SecutransferUserGroupMember> notYetRegisteredMembers,
            UniformPreciseTime assignedOn) {
        Folder folder = folders.findBy(folderId).orElse(null);
        if (folder == null) {
            log.warn(FOLDER_NOT_AVAILABLE_FANNING_OUT, folderId.getId(), groupId.getId());
            return;
        }
        Dataroom dataroom = datarooms.findBy(dataroomId).orElse(null);
        if (dataroom == null) {
            log.warn(DATAROOM_NOT_AVAILABLE_FANNING_OUT, dataroomId.getId(), groupId.getId());
            return;
        }
        assignToFolderForRegisteredMembers(dataroom, folder, accessRoleName, assignedBy, registeredMembers, groupId, assignedOn);
        invitePendingForFolder(dataroom, folder, accessRoleName, assignedBy, notYetRegisteredMembers, groupId, assignedOn);
    }

    /**
     * Each of the four fan-out helpers returns without dispatching for an empty member set, which
     * happens whenever a group has only registered or only pending members. Set iteration order
     * decides which members land in which chunk, so chunk membership is not stable between runs.
     */
    private void assignToDataroomForRegisteredMembers(Dataroom dataroom,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            Set<SecutransferUserGroupMember> members,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        if (members.isEmpty()) {
            return;
        }
        // toList returns an unmodifiable list, which only the chunking loop reads.
        List<AccessRoleAssigned> events = members.stream()
                .map(member -> assignedEventForDataroom(member, dataroom, accessRoleName, assignedBy, groupId, assignedOn))
                .toList();
        dispatchAssignedInChunks(events, groupId);
    }

    private void assignToFolderForRegisteredMembers(Dataroom dataroom,
            Folder folder,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            Set<SecutransferUserGroupMember> members,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        if (members.isEmpty()) {
            return;
        }
        List<AccessRoleAssigned> events = members.stream()
                .map(member -> assignedEventForFolder(member, dataroom, folder, accessRoleName, assignedBy, groupId, assignedOn))
                .toList();
        dispatchAssignedInChunks(events, groupId);
    }

    private void invitePendingForDataroom(Dataroom dataroom,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            Set<SecutransferUserGroupMember> members,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        if (members.isEmpty()) {
            return;
        }
        List<PendingAssignedAccessRoleEvent> events = members.stream()
                .map(member -> pendingEventForDataroom(member, dataroom, accessRoleName, assignedBy, groupId, assignedOn))
                .toList();
        dispatchPendingInChunks(events, groupId);
    }

    private void invitePendingForFolder(Dataroom dataroom,
            Folder folder,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            Set<SecutransferUserGroupMember> members,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        if (members.isEmpty()) {
            return;
        }
        List<PendingAssignedAccessRoleEvent> events = members.stream()
                .map(member -> pendingEventForFolder(member, dataroom, folder, accessRoleName, assignedBy, groupId, assignedOn))
                .toList();
        dispatchPendingInChunks(events, groupId);
    }

    private AccessRoleAssigned assignedEventForDataroom(SecutransferUserGroupMember member,
            Dataroom dataroom,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        // Every call mints a fresh AssignedAccessRoleId, so each member gets its own assignment
        // id. The dataroom name is copied into the event as it reads at fan-out time. Registered
        // grants are keyed by member id.
        return AdditionalForDataroomAccessRoleAssignedFromGroup.now(
                assignedOn,
                AssignedAccessRoleId.newId(),
                assignedBy,
                dataroom.getId(), dataroom.getName(),
                accessRoleName,
                member.id(),
                groupId);
    }

    private AccessRoleAssigned assignedEventForFolder(SecutransferUserGroupMember member,
            Dataroom dataroom,
            Folder folder,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        // Carries both the folder and its dataroom, each with its id and name, and takes a new
        // assignment id per member. Here the folder comes before the dataroom in the argument
        // list.
        return AdditionalForFolderAccessRoleAssignedFromGroup.now(
                assignedOn,
                AssignedAccessRoleId.newId(),
                assignedBy,
                folder.getId(), dataroom.getId(),
                folder.getName(), dataroom.getName(),
                accessRoleName,
                member.id(),
                groupId);
    }

    private PendingAssignedAccessRoleEvent pendingEventForDataroom(SecutransferUserGroupMember member,
            Dataroom dataroom,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        // Pending invites are addressed by the member's email, and each one gets a fresh
        // PendingAssignedAccessRoleId.
        return PendingAssignedAccessRoleInvitedFromGroup.forDataroom(
                assignedOn,
                PendingAssignedAccessRoleId.newId(),
                assignedBy,
                dataroom.getId(), dataroom.getName(),
                accessRoleName,
                member.email(),
                groupId);
    }

    private PendingAssignedAccessRoleEvent pendingEventForFolder(SecutransferUserGroupMember member,
            Dataroom dataroom,
            Folder folder,
            AccessRoleName accessRoleName,
            SecutransferUserId assignedBy,
            SecutransferUserGroupId groupId,
            UniformPreciseTime assignedOn) {
        // Here the dataroom id and name come before the folder's, the opposite of the order in
        // assignedEventForFolder, so keep each builder's order when editing it.
        return PendingAssignedAccessRoleInvitedFromGroup.forFolder(
                assignedOn,
                PendingAssignedAccessRoleId.newId(),
                assignedBy,
                dataroom.getId(), folder.getId(),
                dataroom.getName(), folder.getName(),
                accessRoleName,
                member.email(),
                groupId);
    }

    /**
     * Slices the list into windows of FAN_OUT_CHUNK_SIZE and fires one bulk event per window.
     * Example: 450 events give [0,200), [200,400) and [400,450), so triggerBulk is called three
     * times, and Math.min caps the last window at the list size. An empty list fires nothing.
     */
    private void dispatchAssignedInChunks(List<AccessRoleAssigned> events, SecutransferUserGroupId groupId) {
        for (int start = 0; start < events.size(); start += FAN_OUT_CHUNK_SIZE) {
            int end = Math.min(start + FAN_OUT_CHUNK_SIZE, events.size());
            // subList is only a view of the list, so copying it into a HashSet gives each bulk
            // event its own set, in the Set form that BulkAccessRoleEvent.now takes.
            Set<AccessRoleAssigned> chunk = new HashSet<>(events.subList(start, end));
            log.debug("Group {}: dispatching assigned-role chunk [{}, {}) of {}",
                       groupId.getId(), start, end, events.size());
            assignedAccessRoles.triggerBulk(BulkAccessRoleEvent.now(chunk));
        }
    }

    private void dispatchPendingInChunks(List<PendingAssignedAccessRoleEvent> events, SecutransferUserGroupId groupId) {
        // Uses the same chunking as dispatchAssignedInChunks but sends to the pending-role
        // repository. For example, 201 pending invites give chunks of 200 and 1.
        for (int start = 0; start < events.size(); start += FAN_OUT_CHUNK_SIZE) {
            int end = Math.min(start + FAN_OUT_CHUNK_SIZE, events.size());
            Set<PendingAssignedAccessRoleEvent> chunk = new HashSet<>(events.subList(start, end));
            log.debug("Group {}: dispatching pending-invite chunk [{}, {}) of {}",
                       groupId.getId(), start, end, events.size());
            pendingAssignedAccessRoles.triggerBulk(BulkPendingAssignedAccessRoleEvent.now(chunk));
        }
    }
}
