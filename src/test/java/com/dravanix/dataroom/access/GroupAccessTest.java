/*
 * Integration tests for group access, driven through GraphQL and through domain events. They cover
 * listing assignable groups, assigning and revoking group roles, and the listeners that copy a
 * group's role onto each member. A registered member gets a derived row and an unregistered
 * invitee gets a pending row keyed by email, and both are removed again. Each test starts from a
 * room owned by USER, one folder and a fresh group. Group roles are inserted with SQL or made
 * through the domain model, members join through CreateUserService, and results are read back with
 * SQL, polling with await where a listener must run first.
 */
package com.dravanix.dataroom.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.GroupAssignedAccessRoleEvent;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.group.model.SecutransferUserGroupDeleted;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserRemovedFromUserGroup;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Group access over /graphql and the listeners that carry group roles to the members. The licence
 * stand-in licenses nothing, so role-checked actions end at its refusal; a sys admin's group revoke
 * and the listeners run for real. Rooms, folders and group roles are written into the tables, groups
 * and members come from the user domain's services.
 */
class GroupAccessTest extends IntegrationTest {

    /**
     * Shared by the revoke tests; the target may be a room or a folder id, and the group id is
     * always this test's group.
     */
    private static final String REVOKE = "mutation($t: ID!, $g: ID!) { revokeGroupAccess(targetId: $t, groupId: $g) }";

    @Autowired TransactionTemplate transaction;
    @Autowired DomainEventPublisher publisher;
    @Autowired CreateUserGroupService createUserGroupService;
    @Autowired CreateUserService createUserService;
    @Autowired SecutransferUsers users;
    @Autowired GroupAssignedAccessRoles groupAssignedAccessRoles;
    @Autowired ValidatedParentResolver parentResolver;

    /**
     * Random per test instance, so SQL counts and lookups match only rows this test wrote.
     */
    UUID room = UUID.randomUUID();
    UUID folder = UUID.randomUUID();
    String groupName = "Group " + UUID.randomUUID();
    UUID group;

    /**
     * USER gets a room-level OWNER role (NO_FOLDER), so the room never depends on a group for its
     * owner; Docs sits directly under the room.
     */
    @BeforeEach
    void roomWithFolderAndGroup() {
        room(room, "Room " + room, userId(USER));
        role(room, NO_FOLDER, userId(USER), "OWNER");
        folder(room, folder, "Docs", room);
        // The service result is unwrapped with get() and only the group's UUID is kept.
        group = createUserGroupService.create(CreateUserGroupServiceInput.builder(groupName).role("ROLE_SECUROOMS_USER").build())
            .get().getId().getId();
    }

    /**
     * Expects the test group with memberCount 1 and the built-in 'SecuRooms users' group, but not
     * a group created with ROLE_SENDER. USER is refused the same query.
     */
    @Test
    void listsTheAssignableGroupsWithMemberCountsOnlyForWhoMayManageGroupAccess() {
        member("m-" + UUID.randomUUID() + "@example.com", false);
        createUserGroupService.create(CreateUserGroupServiceInput.builder("Other " + group).role("ROLE_SENDER").build());
        graphQl(ADMIN, "{ listAssignableUserGroups { id name memberCount } }", Map.of()).expectBody()
            .jsonPath("$.data.listAssignableUserGroups[?(@.id == '" + group + "')].memberCount").isEqualTo(List.of(1))
            .jsonPath("$.data.listAssignableUserGroups[?(@.name == 'SecuRooms users')].memberCount").isNotEmpty()
            .jsonPath("$.data.listAssignableUserGroups[?(@.name == 'Other " + group + "')]").isEmpty();
        expectError(USER, "{ listAssignableUserGroups { id } }", Map.of(), "not authorized to list assignable user groups");
    }

    @Test
    void assigningGroupsAnswersItsOwnErrorsThenEndsAtTheLicence() {
        // Each call below fails at a later check than the one before, so the order shows the order
        // in which the mutation validates.
        String assign = "mutation($t: ID!, $g: [ID!]!, $r: String!) { assignGroupsToTarget(targetId: $t, groupIds: $g, accessRoleName: $r) }";
        expectError(USER, assign, Map.of("t", room, "g", List.of(group), "r", "VIEWER"), "user.is.not.authorized.to.assign.an.access.role");
        expectError(ADMIN, assign, Map.of("t", room, "g", List.of(), "r", "VIEWER"), "group.ids.must.not.be.empty");
        expectError(ADMIN, assign, Map.of("t", UUID.randomUUID(), "g", List.of(group), "r", "VIEWER"), "target.id.is.not.valid");
        // 'BOSS' fails the role-name check, but lowercase 'viewer' passes it and reaches the final
        // authorization refusal.
        expectError(ADMIN, assign, Map.of("t", folder, "g", List.of(group), "r", "BOSS"), "access.role.does.not.exist");
        expectError(ADMIN, assign, Map.of("t", folder, "g", List.of(group), "r", "viewer"), "is.not.authorized");
    }

    @Test
    void anAdminRevokesAGroupFromAFolderAndTheMembersLoseWhatTheyHadFromIt() {
        // The group holds VIEWER on the whole room and EDITOR on the folder, so each member should
        // end up with two derived roles.
        groupRole(room, NO_FOLDER, "VIEWER");
        groupRole(room, folder, "EDITOR");
        UUID member = member("m-" + UUID.randomUUID() + "@example.com", false);
        String invitee = "i-" + UUID.randomUUID() + "@example.com";
        // An automatically generated account gets pending rows by email instead of derived rows by
        // user id.
        member(invitee, true);
        // Both members must receive both roles before the revoke, or the later size checks could
        // pass without anything being removed.
        await(() -> derivedRoles(member).size() == 2 && pendingRoles(invitee).size() == 2);
        assertThat(derivedRoles(member)).containsExactlyInAnyOrder("VIEWER", "EDITOR");

        // Revoking on the folder removes only the folder's EDITOR; the room-level VIEWER from the
        // same group stays for both members.
        graphQl(ADMIN, REVOKE, Map.of("t", folder, "g", group)).expectBody().jsonPath("$.data.revokeGroupAccess").isEqualTo(true);
        await(() -> derivedRoles(member).size() == 1 && pendingRoles(invitee).size() == 1);
        assertThat(derivedRoles(member)).containsExactly("VIEWER");
        assertThat(pendingRoles(invitee)).containsExactly("VIEWER");

        // A second revoke of the same folder fails because the group no longer holds a role there.
        expectError(ADMIN, REVOKE, Map.of("t", folder, "g", group), "only.existing.groups.can.be.revoked");
        expectError(ADMIN, REVOKE, Map.of("t", UUID.randomUUID(), "g", group), "target.id.is.not.valid");
        expectError(USER, REVOKE, Map.of("t", room, "g", group), "is.not.authorized");
    }

    @Test
    void theLastOwnerOfARoomCannotBeRevokedWithItsGroup() {
        // This room has no direct OWNER role, so its only owner comes through the group.
        UUID ownerless = UUID.randomUUID();
        room(ownerless, "Room " + ownerless, userId(USER));
        groupRole(ownerless, NO_FOLDER, "OWNER");
        UUID member = member("m-" + UUID.randomUUID() + "@example.com", false);
        // Waits until the member holds the derived OWNER role, so the refusal is tested while that
        // is the room's only owner.
        await(() -> derivedRoles(member).size() == 1);
        expectError(ADMIN, REVOKE, Map.of("t", ownerless, "g", group), "at.least.one.owner.role.is.required");
    }

    @Test
    void listingAccessAnswersItsOwnErrorsThenEndsAtTheLicence() {
        // USER is refused on an existing room, but an unknown id is reported as invalid rather
        // than unauthorized.
        expectError(USER, "query($t: ID!) { listAccess(targetId: $t) { targetId } }", Map.of("t", room),
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "query($t: ID!) { listAccess(targetId: $t) { targetId } }", Map.of("t", UUID.randomUUID()),
            "target.id.is.not.valid");
        expectError(USER, "query($t: ID!) { listAccessRolesInScopeOfParent(id: $t) { id } }", Map.of("t", folder),
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "query($t: ID!) { listAccessRolesInScopeOfParent(id: $t) { id } }", Map.of("t", UUID.randomUUID()),
            "Invalid parentId");
    }

    @Test
    void groupRoleEventsReachTheMembersUntilTheGroupIsDeleted() {
        UUID member = member("m-" + UUID.randomUUID() + "@example.com", false);
        // The admin is loaded as the assigning user for the domain calls below.
        var admin = users.findBy(SecutransferUserId.from(userId(ADMIN))).orElseThrow();
        var groupId = SecutransferUserGroupId.from(group);
        var parent = parentResolver.getParentEither(room).get();
        // Goes through the domain model rather than SQL, so the created event is persisted and
        // published by inTransaction.
        inTransaction(() -> GroupAssignedAccessRole.create(parent, admin, AccessRoleName.VIEWER, groupId));
        await(() -> derivedRoles(member).equals(List.of("VIEWER")));

        // The update replaces the role: the member ends with exactly EDITOR, not VIEWER plus
        // EDITOR.
        inTransaction(() -> groupAssignedAccessRoles.findForGroupInParent(groupId, parent.asParentId()).orElseThrow()
            .update(AccessRoleName.EDITOR, admin).orElseThrow());
        await(() -> derivedRoles(member).equals(List.of("EDITOR")));

        // Only published, not persisted. The group deletion must clear both the members' derived
        // roles and every group role row in the room.
        inTransaction(() -> new SecutransferUserGroupDeleted(UUID.randomUUID(), UniformPreciseTime.now(), groupId));
        await(() -> derivedRoles(member).isEmpty());
        assertThat(groupRoles(room)).isZero();
    }

    @Test
    void aMemberRemovedFromTheGroupLosesOnlyWhatCameFromIt() {
        groupRole(room, NO_FOLDER, "VIEWER");
        UUID member = member("m-" + UUID.randomUUID() + "@example.com", false);
        await(() -> derivedRoles(member).size() == 1);
        // A direct role on the folder that does not come from the group.
        role(room, folder, member, "EDITOR");

        inTransaction(() -> new SecutransferUserRemovedFromUserGroup(UUID.randomUUID(), UniformPreciseTime.now(),
            SecutransferUserId.from(member), SecutransferUserGroupId.from(group)));
        await(() -> derivedRoles(member).isEmpty());
        // The direct EDITOR row is the only one left for the member, so the removal deleted just
        // the rows derived from the group.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE TOSECUTRANSFERUSERID = ?",
            Integer.class, bytes(member))).isOne();
    }

    @Test
    void deletingAFolderOrARoomDeletesTheGroupRolesOnIt() {
        groupRole(room, NO_FOLDER, "VIEWER");
        groupRole(room, folder, "EDITOR");
        var name = FileSystemCompatibleName.from("Docs").get();
        var by = SecutransferUserId.from(userId(USER));
        // Deleting the folder should remove only the folder's EDITOR group role, leaving the
        // room-level VIEWER, hence a count of one.
        publisher.publish(FolderDeleted.now(UniformPreciseTime.now(), DataroomId.from(room), FolderId.from(folder),
            parentResolver.getParentEither(room).get().asParentId(), name, by));
        await(() -> groupRoles(room) == 1);
        // Deleting the room then removes the remaining room-level group role.
        publisher.publish(DataroomDeleted.now(UniformPreciseTime.now(), DataroomId.from(room), name, by));
        await(() -> groupRoles(room) == 0);
    }

    /**
     * Inserts a role for this test's group, assigned by ADMIN. Pass NO_FOLDER for a room-wide role
     * or a folder id for that folder.
     */
    private void groupRole(UUID inRoom, UUID forFolder, String role) {
        jdbc.update("INSERT INTO GROUPASSIGNEDACCESSROLE (ACCESSROLENAME, ASSIGNEDBYSECUTRANSFERUSERID, ASSIGNEDON, FORDATAROOMID,"
            + " FORFOLDERID, GROUPASSIGNEDACCESSROLEID, TOGROUPID) VALUES (?, ?, 1766000000000, ?, ?, ?, ?)",
            role, bytes(userId(ADMIN)), bytes(inRoom), bytes(forFolder), bytes(UUID.randomUUID()), bytes(group));
    }

    /** A member joins the group through the user domain; an automatically made account stays unregistered. */
    private UUID member(String email, boolean unregistered) {
        // The account is created with this test's group as its only group, so joining the group is
        // what triggers the derived or pending roles.
        var input = CreateUserServiceInput.builder(email, AccountCreationSource.ADMINISTRATION).name("Gina", "Group")
            .groups(List.of(AssignUserGroupServiceInput.builder().uuid(group).build()));
        if (unregistered) {
            input.asAutomaticallyGenerated();
        }
        return createUserService.create(input.build()).get().getId().getId();
    }

    /**
     * The supplier runs inside the transaction, so domain objects it loads or changes, and the
     * event it returns, share one transaction. Only GroupAssignedAccessRoleEvent changes are
     * written through the repository; other events are only published.
     */
    private void inTransaction(Supplier<DomainEvent> event) {
        transaction.executeWithoutResult(status -> {
            DomainEvent made = event.get();
            if (made instanceof GroupAssignedAccessRoleEvent change) {
                groupAssignedAccessRoles.persistChange(change);
            }
            publisher.publish(made);
        });
    }

    /**
     * Filters by DERIVEDFROMGROUPID, so a member's direct roles are never counted here.
     */
    private List<String> derivedRoles(UUID member) {
        return jdbc.queryForList("SELECT ACCESSROLENAME FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE TOSECUTRANSFERUSERID = ?"
            + " AND DERIVEDFROMGROUPID = ?", String.class, bytes(member), bytes(group));
    }

    /**
     * Pending rows are keyed by email, not user id, because the invitee is unregistered.
     */
    private List<String> pendingRoles(String email) {
        return jdbc.queryForList("SELECT ACCESSROLENAME FROM PENDINGASSIGNEDACCESSROLEDATABASEENTITY WHERE TOEMAIL = ?"
            + " AND DERIVEDFROMGROUPID = ?", String.class, email, bytes(group));
    }

    /**
     * Counts both room-level and folder-level group roles in the room.
     */
    private int groupRoles(UUID inRoom) {
        return jdbc.queryForObject("SELECT count(*) FROM GROUPASSIGNEDACCESSROLE WHERE FORDATAROOMID = ?", Integer.class, bytes(inRoom));
    }
}
