/*
 * Covers dataroom and folder queries, mutations and subscriptions over /graphql. Because room
 * creation through the API is refused for want of a licence, the setup writes two rooms owned by
 * USER and a folder in alpha straight into the tables. Reads must return that data. Role-checked
 * mutations must return their validation error or the refusal. Leaving and renaming are checked
 * through subscription messages; the rename event is published directly on the domain event bus.
 */
package com.dravanix.dataroom;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRenamed;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Datarooms and folders over /graphql. The licence stand-in licenses nothing, so no dataroom can be
 * made through the API: the rooms, roles and folder the reads need are written into the tables.
 */
class DataroomAndFolderTest extends IntegrationTest {

    @Autowired
    DomainEventPublisher publisher;

    UUID alpha = UUID.randomUUID();
    UUID beta = UUID.randomUUID();
    UUID docs = UUID.randomUUID();

    @BeforeEach
    void roomsOfUser() {
        UUID user = userId(USER);
        room(alpha, "Alpha " + alpha, user);
        room(beta, "Beta " + beta, user);
        role(alpha, NO_FOLDER, user, "OWNER");
        role(beta, NO_FOLDER, user, "OWNER");
        folder(alpha, docs, "Docs", alpha);
    }

    @Test
    void createDataroomChecksTheNameThenEndsAtTheLicence() {
        // A valid name gets as far as the licence check; an empty name is rejected before it.
        expectError(USER, "mutation { createDataroom(name: \"Room\") { id } }", "user.is.not.licensed.for.creating.datarooms");
        expectError(USER, "mutation { createDataroom(name: \"\") { id } }", "dataroom.name.is.not.valid");
    }

    @Test
    void readsTheDataroomsFoldersAndParentsOfTheUser() {
        // Filtering by the unique names lets the assertion hold whatever other rooms USER can see.
        graphQl(USER, "{ listDataroomsOnWhichIHaveAccess { name } }", Map.of()).expectBody()
            .jsonPath("$.data.listDataroomsOnWhichIHaveAccess[?(@.name == 'Alpha " + alpha + "')]").exists()
            .jsonPath("$.data.listDataroomsOnWhichIHaveAccess[?(@.name == 'Beta " + beta + "')]").exists();
        graphQl(USER, "query($a: String!, $b: String!) { a: dataroom(dataroomId: $a) { hasFolders }"
            + " b: dataroom(dataroomId: $b) { hasFolders hasGroupDerivedAccessAssignedToMe"
            + " accessRolesAssignedToMe { accessRoleName } } }",
            Map.of("a", alpha.toString(), "b", beta.toString())).expectBody()
            .jsonPath("$.data.b.accessRolesAssignedToMe[0].accessRoleName").isEqualTo("ADMINISTRATOR")
            .jsonPath("$.data.a.hasFolders").isEqualTo(true)
            .jsonPath("$.data.b.hasFolders").isEqualTo(false)
            .jsonPath("$.data.b.hasGroupDerivedAccessAssignedToMe").isEqualTo(false);
        // The same parent field resolves a folder id to the Folder type and a dataroom id to the
        // Dataroom type.
        graphQl(USER, "query($f: String!, $d: String!) { folder(id: $f) { name dataroomId encrypted }"
            + " f: parent(id: $f) { __typename } d: parent(id: $d) { __typename } }",
            Map.of("f", docs.toString(), "d", beta.toString())).expectBody()
            .jsonPath("$.data.folder.name").isEqualTo("Docs")
            .jsonPath("$.data.folder.dataroomId").isEqualTo(alpha.toString())
            .jsonPath("$.data.folder.encrypted").isEqualTo(false)
            .jsonPath("$.data.f.__typename").isEqualTo("Folder")
            .jsonPath("$.data.d.__typename").isEqualTo("Dataroom");
    }

    @Test
    void refusesAUserWithoutARoleAndABadId() {
        // ADMIN has no role in alpha, so reading it is refused.
        expectError(ADMIN, "{ dataroom(dataroomId: \"" + alpha + "\") { id } }", "user.has.no.access.to.dataroom");
        expectError(USER, "{ dataroom(dataroomId: \"bad\") { id } }", "dataroom.id.is.not.valid");
        // An unknown folder id gets folder.does.not.exists, spelled as the application answers it.
        expectError(USER, "{ folder(id: \"" + UUID.randomUUID() + "\") { id } }", "folder.does.not.exists");
    }

    @Test
    void roleCheckedChangesEndInTheRefusalAfterTheirOwnChecks() {
        expectError(USER, "mutation { renameDataroomOnWhichIHaveAccess(dataroomId: \"" + alpha
            + "\", newDataroomName: \"New\") { id } }", "user.is.not.authorized.to.rename.dataroom");
        // A slash in the new name fails the name check before any role check.
        expectError(USER, "mutation { renameDataroomOnWhichIHaveAccess(dataroomId: \"" + alpha
            + "\", newDataroomName: \"a/b\") { id } }", "contains.invalid.character");
        expectError(USER, "mutation { deleteDataroomOnWhichIHaveAccess(dataroomId: \"" + alpha + "\") { id } }",
            "user.is.not.authorized.to.delete.dataroom");
        expectError(USER, "mutation { createFolder(name: \"Sub\", parentId: \"" + alpha + "\") { id } }",
            "user.is.not.authorized.to.create.folder");
        expectError(USER, "mutation { createFolder(name: \"Sub\", parentId: \"" + UUID.randomUUID() + "\") { id } }",
            "parent.does.not.exist");
    }

    @Test
    void leaveRevokesTheRolesButNotTheLastOwner() throws Exception {
        // ADMIN needs a role to leave. The subscription is opened before the mutation so that the
        // REVOKED message is not missed.
        role(alpha, NO_FOLDER, userId(ADMIN), "VIEWER");
        var accessChanges = subscribe(ADMIN, "subscription { dataroomForWhichMyAccessHasChanged { dataroomId changeReason } }");
        graphQl(ADMIN, "mutation { leaveDataroom(dataroomId: \"" + alpha + "\") }", Map.of()).expectBody()
            .jsonPath("$.data.leaveDataroom").isEqualTo(true);
        // nextAbout waits for the next subscription message that mentions alpha.
        assertThat(nextAbout(accessChanges, alpha)).contains("REVOKED");
        expectError(ADMIN, "{ dataroom(dataroomId: \"" + alpha + "\") { id } }", "user.has.no.access.to.dataroom");
        // USER is alpha's only owner, so leaving would remove the last owner and is refused.
        expectError(USER, "mutation { leaveDataroom(dataroomId: \"" + alpha + "\") }", "cannot.revoke.last.dataroom.owner");
    }

    @Test
    void aRenameReachesTheUsersWithAccess() throws Exception {
        var changes = subscribe(USER, "subscription { dataroomChanged { type dataroom { id name } } }");
        // The rename is published straight as a domain event, since the API path ends at the
        // refusal. USER owns beta, so the subscription must deliver the new name.
        publisher.publish(DataroomRenamed.now(UniformPreciseTime.now(), DataroomId.from(beta),
            FileSystemCompatibleName.from("Gamma").get(), SecutransferUserId.from(userId(USER)), false));
        assertThat(nextAbout(changes, beta)).contains("Gamma");
    }
}
