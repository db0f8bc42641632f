/*
 * Checks writes to access roles over /graphql and the listeners that react to user and content
 * events. The setup writes a room owned by ADMIN, with folder Docs, file a.txt, and a room-wide
 * VIEWER role for USER. Mutation tests assert that each bad input gets its own error and valid
 * input ends at the refusal. Listener tests insert rows, publish a domain event or sign in, then
 * poll row counts with await until the listener has run. The pendingRoles, rolesOf and
 * keysOfTheFile helpers count rows for this test's room and file only.
 */
package com.dravanix.dataroom.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.policy.model.RecipientPolicyChecker;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assigning, changing and revoking access roles over /graphql end at the licence refusal after their own
 * checks; the lifecycle listeners accept and revoke roles and invitations on user and content events.
 */
class AccessWriteTest extends IntegrationTest {

    @Autowired
    DomainEventPublisher publisher;

    @Autowired
    ConfigTextStore config;

    @Autowired
    CreateUserService createUsers;

    UUID room = UUID.randomUUID();
    UUID folder = UUID.randomUUID();
    UUID file = UUID.randomUUID();
    UUID admin;
    UUID user;

    /**
     * ADMIN is the owner here, so ADMIN's calls get past the role lookup to the licence check.
     */
    @BeforeEach
    void roomOwnedByTheAdmin() {
        admin = userId(ADMIN);
        user = userId(USER);
        room(room, "Room " + room, admin);
        folder(room, folder, "Docs", room);
        file(room, folder, file, "a.txt", 5);
        role(room, NO_FOLDER, admin, "OWNER");
        role(room, NO_FOLDER, user, "VIEWER");
    }

    @Test
    void assigningEndsAtTheLicenceAfterItsOwnChecks() {
        String v2 = "mutation($t: UUID!, $e: [String!]!, $r: String!) { assignAccessRoleV2(forTargetId: $t, emails: $e,"
            + " accessRoleName: $r) { id } }";
        // Mixing an existing user with a new address still ends at the refusal, and so does an
        // empty list.
        expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, "new@example.org"}, "r", "EDITOR"),
            "user.is.not.authorized.to.assign.an.access.role");
        expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {}, "r", "EDITOR"), "user.is.not.authorized.to.assign.an.access.role");
        // Each of the next calls breaks one input: an email without @, an unknown role name, and a
        // random target id.
        expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, "no-mail"}, "r", "EDITOR"), "email.address.is.not.valid");
        expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER}, "r", "KING"), "access.role.does.not.exist");
        expectError(ADMIN, v2, Map.of("t", UUID.randomUUID(), "e", new String[] {USER}, "r", "viewer"), "target.id.is.not.valid");
        expectError(ADMIN, "mutation($t: String!) { assignAccessRole(forTargetId: $t, emails: [\"new@example.org\"],"
            + " accessRoleName: \"administrator\") { id } }", Map.of("t", folder.toString()), "user.is.not.authorized.to.assign");
        expectError(ADMIN, "mutation { assignAccessRole(forTargetId: \"bad\", emails: [\"a@example.org\"], accessRoleName: \"viewer\")"
            + " { id } }", Map.of(), "target.id.is.not.valid");
        // None of the refused calls may leave a pending invitation behind.
        assertThat(pendingRoles()).isZero();
    }

    @Test
    void unknownEmailsAreRefusedWhenSignUpOfUnknownUsersIsOff() {
        // The finally below removes the key even if an assertion fails, so the setting does not
        // leak into other tests.
        config.write("dravanix.signUp.unknown.user", "false");
        try {
            String v2 = "mutation($t: UUID!, $e: [String!]!) { assignAccessRoleV2(forTargetId: $t, emails: $e,"
                + " accessRoleName: \"VIEWER\") { id } }";
            // With sign-up of unknown users off, a new address is refused, while two known users
            // pass on to the refusal.
            expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, "new@example.org"}), "only.existing.users.can.be.invited");
            expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, ADMIN}), "user.is.not.authorized.to.assign");
        } finally {
            config.removeValue("dravanix.signUp.unknown.user");
        }
    }

    @Test
    void recipientsMatchingTheRecipientPolicyAreRefused() {
        // The pattern is written as a plain configuration value, so it is read from configuration
        // rather than fixed in code.
        config.write(RecipientPolicyChecker.RECIPIENT_PATTERNS.getKey(), ".*@blocked\\.org");
        try {
            String v2 = "mutation($t: UUID!, $e: [String!]!) { assignAccessRoleV2(forTargetId: $t, emails: $e,"
                + " accessRoleName: \"VIEWER\") { id } }";
            expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, "Eve@Blocked.org"}), "recipient.not.allowed.by.policy");
            expectError(ADMIN, v2, Map.of("t", room, "e", new String[] {USER, "eve@blocked.org.net"}), "user.is.not.authorized.to.assign");
        } finally {
            config.removeValue(RecipientPolicyChecker.RECIPIENT_PATTERNS.getKey());
        }
    }

    @Test
    void changingARoleEndsAtTheLicenceAfterItsOwnChecks() {
        String change = "mutation($i: ChangeAccessRoleInput!) { changeAccessRole(input: $i) { id } }";
        // Only the fragment is.not.authorized is checked. The room target and the folder target
        // both reach it.
        expectError(ADMIN, change, Map.of("i", Map.of("forTargetId", room, "forUserId", user, "newAccessRole", "EDITOR")),
            "is.not.authorized");
        expectError(ADMIN, change, Map.of("i", Map.of("forTargetId", folder, "forUserId", user, "newAccessRole", "EDITOR")),
            "is.not.authorized");
        expectError(ADMIN, change, Map.of("i", Map.of("forTargetId", room, "forUserId", user, "newAccessRole", "KING")),
            "access.role.does.not.exist");
        expectError(ADMIN, change, Map.of("i", Map.of("forTargetId", UUID.randomUUID(), "forUserId", user, "newAccessRole", "VIEWER")),
            "target.id.is.not.valid");
    }

    @Test
    void revokingEndsAtTheLicenceAfterItsOwnChecks() {
        String forFolder = "mutation($i: RevokeAccessForFolderInput!) { revokeAccessForFolder(input: $i) {"
            + " revokedAssignedAccessRoles { id } } }";
        // The error text carries the field-keyed form [user: [is.not.authorized]].
        expectError(ADMIN, forFolder, Map.of("i", Map.of("forDataroomId", room, "forUserId", user, "forUserEmail", USER,
            "forFolderId", folder)), "[user: [is.not.authorized]]");
        String all = "mutation($i: RevokeAllAccessesOfUserInput!) { revokeAllAccessesOfUser(input: $i) {"
            + " revokedAssignedAccessRoles { id } } }";
        expectError(ADMIN, all, Map.of("i", Map.of("forDataroomId", room.toString(), "forUserId", user.toString(), "forUserEmail", USER)),
            "user.is.not.authorized.to.revoke.assigned.access.roles");
        // Revoking by email alone, even for an address with no roles, still ends at the refusal.
        expectError(ADMIN, all, Map.of("i", Map.of("forDataroomId", room.toString(), "forUserEmail", "new@example.org")),
            "user.is.not.authorized.to.revoke.assigned.access.roles");
        expectError(ADMIN, all, Map.of("i", Map.of("forDataroomId", "bad", "forUserEmail", USER)), "dataroom.id.is.not.valid");
        // The refusals leave both roles from setup, owner and viewer, in place.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = ?",
            Integer.class, bytes(room))).isEqualTo(2);
    }

    @Test
    void authorNamesNeedAKnownFileAndPreviewRights() {
        String names = "query($f: UUID!, $u: [UUID!]!) { fileAuthorDisplayNames(fileId: $f, userIds: $u) { users { email } } }";
        expectError(ADMIN, names, Map.of("f", file, "u", new UUID[] {admin, user}), "user.has.no.access.to.file");
        expectError(ADMIN, names, Map.of("f", UUID.randomUUID(), "u", new UUID[] {admin}), "file.does.not.exist");
        // 101 ids are over the limit, while the two ids above passed on to the file access check.
        expectError(ADMIN, names, Map.of("f", file, "u", IntStream.range(0, 101).mapToObj(i -> UUID.randomUUID()).toArray()),
            "too.many.user.ids.requested");
    }

    @Test
    void signingInAcceptsTheUsersPendingInvitations() {
        // USER's room role is removed, so after sign-in the only folder role can come from the
        // pending invitation.
        jdbc.update("DELETE FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE TOSECUTRANSFERUSERID = ? AND FORDATAROOMID = ?",
            bytes(user), bytes(room));
        pending(USER, "EDITOR", folder);
        // Any authenticated request by USER serves as the sign-in that triggers acceptance.
        graphQl(USER, "{ listAvailableAccessRoles { accessRoleName } }", Map.of()).expectStatus().isOk();
        // Acceptance runs after the request returns, so the test polls until the invitation is
        // gone.
        await(() -> pendingRoles() == 0);
        assertThat(jdbc.queryForList("SELECT ACCESSROLENAME FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE TOSECUTRANSFERUSERID = ?"
            + " AND FORFOLDERID = ?", String.class, bytes(user), bytes(folder))).containsExactly("EDITOR");
    }

    @Test
    void aUserSavedByAnAdminAcceptsInvitationsButASignUpWithoutInboxProofDoesNot() {
        // Suffixing the room id keeps these addresses unique across tests.
        String saved = "saved-" + room + "@example.org";
        String recipient = "recipient-" + room + "@example.org";
        pending(saved, "VIEWER", null);
        pending(recipient, "VIEWER", null);
        // An account created through administration accepts its invitation, whereas one created
        // for a mail recipient is not proof of the inbox and leaves its invitation pending.
        createUsers.create(CreateUserServiceInput.builder(saved, AccountCreationSource.ADMINISTRATION).name("Sam", "Saved").build());
        createUsers.create(CreateUserServiceInput.builder(recipient, AccountCreationSource.SECUMAIL_RECIPIENT).build());
        assertThat(jdbc.queryForList("SELECT TOEMAIL FROM PENDINGASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = ?",
            String.class, bytes(room))).containsExactly(recipient);
        assertThat(rolesOf(userId(saved))).isEqualTo(1);
    }

    @Test
    void aDeletedUserLosesRolesInvitationsAndFileKeys() {
        // The deleted user exists only as role rows and an email; no user row is written.
        UUID gone = UUID.randomUUID();
        String email = "gone-" + gone + "@example.org";
        role(room, NO_FOLDER, gone, "EDITOR");
        role(room, folder, gone, "VIEWER");
        pending(email, "VIEWER", null);
        // The room is marked encrypted, and both gone and admin get a key for the file. After
        // deletion only admin's key may remain, so the key count is 1.
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET ENCRYPTED = 1 WHERE DATAROOMID = ?", bytes(room));
        for (UUID keyOf : new UUID[] {gone, admin}) {
            jdbc.update("INSERT INTO USERFILEENCRYPTEDKEY (ID, ENCRYPTEDFILEKEY, FILEUUID, USERUUID) VALUES (?, 'k', ?, ?)",
                bytes(UUID.randomUUID()), bytes(file), bytes(keyOf));
        }
        publisher.publish(new SecutransferUserDeleted(UUID.randomUUID(), UniformPreciseTime.now(), SecutransferUserId.from(gone),
            SecutransferUserEmail.from(email).get()));
        await(() -> pendingRoles() == 0 && rolesOf(gone) == 0 && keysOfTheFile() == 1);
        // The owner's own role is left alone.
        assertThat(rolesOf(admin)).isEqualTo(1);
    }

    @Test
    void aDeletedFolderAndDataroomLoseTheirRolesAndInvitations() throws Exception {
        role(room, folder, user, "EDITOR");
        pending("a@example.org", "VIEWER", folder);
        pending("b@example.org", "VIEWER", null);
        // The folder row is removed before the event is published, as the deletion would already
        // have done.
        jdbc.update("DELETE FROM FOLDERDATABASEENTITY WHERE FOLDERID = ?", bytes(folder));
        publisher.publish(FolderDeleted.now(UniformPreciseTime.now(), DataroomId.from(room), FolderId.from(folder),
            ParentId.from(DataroomId.from(room)), FileSystemCompatibleName.from("Docs").get(), SecutransferUserId.from(admin)));
        // Only the folder EDITOR role and the folder invitation go. The room invitation and USER's
        // room VIEWER role stay, so both counts are 1.
        await(() -> pendingRoles() == 1 && rolesOf(user) == 1);

        // Subscribed before the dataroom deletion, so the REVOKED message reaches ADMIN.
        var accessChanges = subscribe(ADMIN, "subscription { dataroomForWhichMyAccessHasChanged { dataroomId changeReason } }");
        jdbc.update("DELETE FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?", bytes(room));
        publisher.publish(DataroomDeleted.now(UniformPreciseTime.now(), DataroomId.from(room),
            FileSystemCompatibleName.from("Room").get(), SecutransferUserId.from(admin)));
        // Every role and invitation of the room goes, including the owner's.
        await(() -> pendingRoles() == 0 && rolesOf(user) == 0 && rolesOf(admin) == 0);
        assertThat(nextAbout(accessChanges, room)).contains("REVOKED");
    }


    private int pendingRoles() {
        return jdbc.queryForObject("SELECT count(*) FROM PENDINGASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = ?",
            Integer.class, bytes(room));
    }

    private int keysOfTheFile() {
        return jdbc.queryForObject("SELECT count(*) FROM USERFILEENCRYPTEDKEY WHERE FILEUUID = ?", Integer.class, bytes(file));
    }

    private int rolesOf(UUID of) {
        return jdbc.queryForObject("SELECT count(*) FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = ?"
            + " AND TOSECUTRANSFERUSERID = ?", Integer.class, bytes(room), bytes(of));
    }

    /**
     * A null forFolder writes a room-wide invitation; the new invitation is always assigned by
     * admin.
     */
    private void pending(String email, String role, UUID forFolder) {
        jdbc.update("INSERT INTO PENDINGASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDBYSECUTRANSFERUSERID, ASSIGNEDON,"
            + " FORDATAROOMID, FORFOLDERID, PENDINGASSIGNEDACCESSROLEID, TOEMAIL) VALUES (?, ?, NOW(6), ?, ?, ?, ?)",
            role, bytes(admin), bytes(room), forFolder == null ? null : bytes(forFolder), bytes(UUID.randomUUID()), email);
    }
}
