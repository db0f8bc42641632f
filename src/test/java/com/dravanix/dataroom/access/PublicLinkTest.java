/*
 * Integration tests for public links. They cover the sign-in-free REST view, the admin listing of
 * all links, the GraphQL fields, mutations and subscription, and the coverage check and the
 * cleanup on deletion. Each test switches the release flag on through a property source put first
 * in the environment and removes it afterwards. Setup clears every token and builds a room with
 * Docs and Inner below it, a file at the root, an OWNER role for MEMBER, and tokens on the room
 * and on Docs. All of these, including the folder closure rows the tree lookups use, are written
 * straight into the tables.
 */
package com.dravanix.dataroom.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkCreated;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenId;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.PublicLinkCoverage;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Public links behind their release flag, switched on per test through the environment. The licence stand-in
 * refuses MANAGE_PUBLIC_LINK and READ_PUBLIC_LINK, so rooms, folders, files, roles and tokens are written into
 * the tables.
 */
class PublicLinkTest extends IntegrationTest {

    /**
     * Token-based paths are appended to this; 'entries' under it is the admin listing.
     */
    private static final String LINK = "/api/dataroom/v1/publiclink/";
    /** The room's owner. */
    private static final String MEMBER = ADMIN;

    @Autowired
    ConfigurableEnvironment environment;
    @Autowired
    DomainEventPublisher publisher;
    @Autowired
    SecutransferUsers users;
    @Autowired
    PublicLinkCoverage coverage;

    UUID room = UUID.randomUUID();
    UUID docs = UUID.randomUUID();
    UUID inner = UUID.randomUUID();
    /**
     * Built from the random ids, so each test's tokens are distinct.
     */
    String roomToken = "room-" + room;
    String docsToken = "docs-" + docs;

    @BeforeEach
    void sharedRoomWithAFolderTree() {
        // addFirst gives this flag precedence over other property sources; flagOff removes it
        // again by the same name.
        environment.getPropertySources().addFirst(new MapPropertySource("publicLinks",
            Map.of("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled", "true")));
        UUID user = userId(MEMBER);
        // Clears tokens from earlier tests, since the admin listing test expects exactly the two
        // tokens made here.
        jdbc.update("DELETE FROM PUBLICLINKTOKEN");
        room(room, "Shared room", user);
        folder(room, docs, "Docs", room);
        folder(room, inner, "Inner", docs);
        // Each folder is its own ancestor at level 0, and Inner lies under Docs at level 1. Docs
        // has no closure row to the room.
        jdbc.update("INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL) VALUES (?, ?, 0), (?, ?, 0),"
            + " (?, ?, 1)", bytes(docs), bytes(docs), bytes(inner), bytes(inner), bytes(inner), bytes(docs));
        file(room, room, UUID.randomUUID(), "root.txt", 5);
        role(room, NO_FOLDER, user, "OWNER");
        // createdAt 1000 and 2000 make the Docs token the newer one, so it comes first when links
        // are listed newest first.
        token(room, roomToken, 1000);
        token(docs, docsToken, 2000);
    }

    @AfterEach
    void flagOff() {
        environment.getPropertySources().remove("publicLinks");
    }

    @Test
    void aLinkOpensItsTargetAndFoldersBelowItWithoutSignIn() {
        // Docs shows an itemCount of 1, which is Inner; the room's own path is empty.
        client().get().uri(LINK + roomToken).exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.name").isEqualTo("Shared room")
            .jsonPath("$.path").isEmpty()
            .jsonPath("$.folders[0].name").isEqualTo("Docs")
            .jsonPath("$.folders[0].itemCount").isEqualTo(1)
            .jsonPath("$.files[0].name").isEqualTo("root.txt");
        // A folder below the link's target can be opened, and its path lists the folders in
        // between.
        client().get().uri(LINK + roomToken + "?folderId=" + inner).exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.name").isEqualTo("Inner")
            .jsonPath("$.path[0].name").isEqualTo("Docs");
        // The Docs token cannot reach the room above its target; like a bad folder id or an
        // unknown token, this gives 404.
        client().get().uri(LINK + docsToken + "?folderId=" + room).exchange().expectStatus().isNotFound()
            .expectBody().isEmpty();
        client().get().uri(LINK + roomToken + "?folderId=bad").exchange().expectStatus().isNotFound();
        client().get().uri(LINK + "unknown").exchange().expectStatus().isNotFound().expectBody().isEmpty();
    }

    @Test
    void adminsPageThroughAllLinksNewestFirst() {
        // With size 1, page 0 holds Docs (createdAt 2000) and page 1 holds the room (1000), with
        // hasBefore and hasAfter set to match.
        as(ADMIN).get().uri(LINK + "entries?page=0&size=1").exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.items[0].targetName").isEqualTo("Docs")
            .jsonPath("$.items[0].targetType").isEqualTo("FOLDER")
            .jsonPath("$.hasAfter").isEqualTo(true);
        as(ADMIN).get().uri(LINK + "entries?page=1&size=1").exchange().expectBody()
            .jsonPath("$.items[0].targetType").isEqualTo("DATAROOM")
            .jsonPath("$.hasBefore").isEqualTo(true)
            .jsonPath("$.hasAfter").isEqualTo(false);
        // A size of 101 and a negative page are both rejected with 400.
        as(ADMIN).get().uri(LINK + "entries?size=101").exchange().expectStatus().isBadRequest();
        as(ADMIN).get().uri(LINK + "entries?page=-1").exchange().expectStatus().isBadRequest();
        // A signed-in non-admin gets 403 and an anonymous caller gets 401.
        as(USER).get().uri(LINK + "entries").exchange().expectStatus().isForbidden();
        client().get().uri(LINK + "entries").exchange().expectStatus().isUnauthorized();
    }

    @Test
    void withTheFlagOffTheLinksAreClosed() throws Exception {
        // Although the tokens still exist, every entry point below must treat the content as
        // unshared or not callable.
        flagOff();
        client().get().uri(LINK + roomToken).exchange().expectStatus().isNotFound();
        as(ADMIN).get().uri(LINK + "entries").exchange().expectStatus().isNotFound();
        expectError(MEMBER, "{ publicLinksOnWhichIHaveAccess { token } }", "Endpoint not callable yet");
        graphQl(MEMBER, "{ dataroom(dataroomId: \"" + room + "\") { publicLink { isPubliclyShared } } }", Map.of())
            .expectBody().jsonPath("$.data.dataroom.publicLink.isPubliclyShared").isEqualTo(false);
        assertThat(subscribe(MEMBER, "subscription { publicLinkChanged { type } }").poll(5, TimeUnit.SECONDS))
            .contains("error", "Endpoint not callable yet");
        assertThat(coverage.isPubliclyShared(ParentId.from(DataroomId.from(room)))).isFalse();
    }

    @Test
    void mutationsEndAtTheLicenceAfterTheirOwnChecks() {
        String create = "mutation { createPublicLinkToken(input: {targetId: \"%s\"}) { token } }";
        // Creating a link on Docs and deleting the one on the room are refused, while an unknown
        // target is reported as not found.
        expectError(MEMBER, create.formatted(docs), "user.is.not.authorized.to.create.public.link");
        expectError(MEMBER, create.formatted(UUID.randomUUID()), "target.not.found");
        expectError(MEMBER, "mutation { deletePublicLinkToken(input: {targetId: \"" + room + "\"}) { targetId } }",
            "user.is.not.authorized.to.delete.public.link");
    }

    @Test
    void fieldsShowThatAContentIsSharedButTheTokenNeedsTheLicence() {
        // The room and Docs report being shared, but the token is not returned. The file has no
        // publicLink, and the list of tokens the member can see is empty.
        graphQl(MEMBER, "query($r: UUID!) { dataroom(dataroomId: \"" + room + "\") { publicLink { isPubliclyShared token } }"
            + " listContentFromDataroomOnWhichIHaveAccessV2(parentId: $r) { items { name publicLink { isPubliclyShared } } }"
            + " publicLinksOnWhichIHaveAccess { token } }", Map.of("r", room.toString())).expectBody()
            .jsonPath("$.data.dataroom.publicLink.isPubliclyShared").isEqualTo(true)
            .jsonPath("$.data.dataroom.publicLink.token").doesNotExist()
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.items[?(@.name == 'Docs')].publicLink.isPubliclyShared")
            .isEqualTo(List.of(true))
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.items[?(@.publicLink == null)].name")
            .isEqualTo(List.of("root.txt"))
            .jsonPath("$.data.publicLinksOnWhichIHaveAccess").isEmpty();
    }

    @Test
    void usersWithARoleInTheRoomHearOfANewLink() throws Exception {
        // MEMBER holds a role in the room and USER holds none, so only the first subscription
        // should get the event.
        var toMember = subscribe(MEMBER, "subscription { publicLinkChanged { targetId dataroomId type } }");
        var toOther = subscribe(USER, "subscription { publicLinkChanged { targetId } }");
        var actor = UserActor.from(users.findBy(SecutransferUserEmail.from(MEMBER).get()).orElseThrow());
        publisher.publish(new PublicLinkCreated(UUID.randomUUID(), UniformPreciseTime.now(),
            PublicLinkTokenId.from(UUID.randomUUID()), ParentId.from(DataroomId.from(room)), actor));
        assertThat(nextAbout(toMember, room)).contains("CREATED");
        // Waits one second to show USER receives nothing.
        assertThat(toOther.poll(1, TimeUnit.SECONDS)).isNull();
    }

    @Test
    void aLinkCoversTheTreeBelowItAndGoesWithItsTarget() {
        // Inner has no token of its own; it is covered through the Docs token by way of the
        // closure rows.
        assertThat(coverage.isPubliclyShared(ParentId.from(DataroomId.from(room), FolderId.from(inner)))).isTrue();
        assertThat(coverage.isPubliclyShared(ParentId.from(DataroomId.from(UUID.randomUUID())))).isFalse();
        UUID otherFolder = UUID.randomUUID();
        // The helper always files the token under this test's room, so this token counts as inside
        // the room even though its target is not a folder of it.
        token(otherFolder, "other-" + room, 3000);
        var by = SecutransferUserId.from(UUID.randomUUID());
        var name = FileSystemCompatibleName.from("Docs").get();
        publisher.publish(FolderDeleted.now(UniformPreciseTime.now(), DataroomId.from(room), FolderId.from(docs),
            ParentId.from(DataroomId.from(room)), name, by));
        publisher.publish(DataroomDeleted.now(UniformPreciseTime.now(), DataroomId.from(room), name, by));
        // Waits until at most one token is left in the room before checking exactly which one it
        // is.
        await(() -> tokensInRoom() <= 1);
        // the room's deletion takes the token on the room only; a token on another folder in it stays
        assertThat(jdbc.queryForList("SELECT TOKEN FROM PUBLICLINKTOKEN", String.class)).containsExactly("other-" + room);
    }

    private int tokensInRoom() {
        return jdbc.queryForObject("SELECT count(*) FROM PUBLICLINKTOKEN WHERE CONTAININGDATAROOM = ?", Integer.class,
            bytes(room));
    }

    /**
     * Every token is placed in this test's room and created by MEMBER, whatever its target.
     */
    private void token(UUID target, String token, long createdAt) {
        jdbc.update("INSERT INTO PUBLICLINKTOKEN (CONTAININGDATAROOM, CREATED_AT, CREATEDBYSECUTRANSFERUSERID, PUBLICLINKTOKENID,"
            + " TARGETID, TOKEN) VALUES (?, ?, ?, ?, ?, ?)", bytes(room), createdAt,
            bytes(userId(MEMBER)), bytes(UUID.randomUUID()),
            bytes(target), token);
    }
}
