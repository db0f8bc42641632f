/*
 * Integration tests of the content read side over GraphQL, plus one subscription test fed by a
 * domain event. seed rebuilds the room before every test. Its file sizes are 10 and 20 at the top
 * level and 30 inside Contracts, so size sorting and size totals give distinct, checkable results.
 * ADMIN is the owner throughout and USER holds no role. The helpers room, folder, file, role,
 * graphQl, subscribe and nextAbout are inherited from IntegrationTest.
 */
package com.dravanix.dataroom.content;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;

import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderRenamed;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Content read side over GraphQL and its subscription: a dataroom with folder Contracts (holding Signed and a file) and two files. */
class ContentListingTest extends IntegrationTest {

    /**
     * The other ids share these prefixes; sibling files and a second room are derived by swapping
     * the last two characters, for example REPORT.substring(0, 34) + "02".
     */
    static final String ROOM = "71111111-1111-1111-1111-111111111111";
    static final String CONTRACTS = "72222222-2222-2222-2222-222222222201";
    static final String SIGNED = "72222222-2222-2222-2222-222222222202";
    static final String REPORT = "73333333-3333-3333-3333-333333333301";

    @Autowired
    Folders folders;

    @Autowired
    DomainEventPublisher publisher;

    @Test
    void aRenamedFolderReachesItsOwner() throws Exception {
        // The subscription is opened before the event is published so that the message cannot be
        // missed.
        BlockingQueue<String> messages = subscribe(ADMIN, "subscription { dataroomContentChangedV2"
            + " { __typename type content { id name } } }");

        var folder = folders.findBy(FolderId.from(UUID.fromString(CONTRACTS))).orElseThrow();
        // The event is built from the stored folder with only the name changed to "Contracts 2",
        // and it is published through DomainEventPublisher rather than the GraphQL API.
        publisher.publish(FolderRenamed.now(folder.getCreatedAt(), folder.getParentId().getInDataroomId(), folder.getId(),
            folder.getParentId(), FileSystemCompatibleName.from("Contracts 2").get(), folder.getCreatedBySecutransferUser(),
            UniformPreciseTime.now()));

        // A rename arrives as a DataroomContentWasAdded message whose type is RENAMED.
        assertThat(nextAbout(messages, CONTRACTS)).contains("\"DataroomContentWasAdded\"", "RENAMED");
    }

    @BeforeEach
    void seed() {
        dropRoom(ROOM);
        UUID user = userId(ADMIN);
        room(ROOM, "Room", user);
        folder(ROOM, CONTRACTS, "Contracts", ROOM);
        folder(ROOM, SIGNED, "Signed", CONTRACTS);
        // Each folder is its own ancestor at level 0, and Signed sits one level under Contracts.
        // These are the closure rows for this two-level tree.
        jdbc.update("INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL) VALUES (?, ?, 0), (?, ?, 1), (?, ?, 0)",
            bytes(CONTRACTS), bytes(CONTRACTS), bytes(SIGNED), bytes(CONTRACTS), bytes(SIGNED), bytes(SIGNED));
        // Sizes 10 and 20 at the top level and 30 in Contracts make the room total 60 and the
        // Contracts total 30.
        file(ROOM, ROOM, REPORT, "quarterly.pdf", 10);
        file(ROOM, ROOM, REPORT.substring(0, 34) + "02", "notes.txt", 20);
        file(ROOM, CONTRACTS, REPORT.substring(0, 34) + "03", "quarterly-signed.pdf", 30);
        role(ROOM, NO_FOLDER, user, "OWNER");
    }

    @Test
    void aFileItemCarriesTheKeyOfTheSignedInUser() {
        // The existing key is deleted first so that the item's key for ADMIN can only be 'k1'.
        jdbc.update("DELETE FROM USERFILEENCRYPTEDKEY WHERE FILEUUID = ?", bytes(REPORT));
        jdbc.update("INSERT INTO USERFILEENCRYPTEDKEY (ID, FILEUUID, USERUUID, ENCRYPTEDFILEKEY) VALUES (?, ?, ?, 'k1')",
            bytes(UUID.randomUUID()), bytes(REPORT), bytes(userId(ADMIN)));
        graphQl(ADMIN, "{ dataroomContentItemV2(id: \"" + REPORT + "\") { userFileEncryptedKey { encryptedFileKey } } }", Map.of())
            .expectBody().jsonPath("$.data.dataroomContentItemV2.userFileEncryptedKey.encryptedFileKey").isEqualTo("k1");
    }

    @Test
    void listsAPageOfContentWithThePathToItsParent() {
        String list = "query($p: UUID!, $page: DataroomContentPage) { listContentFromDataroomOnWhichIHaveAccessV2(parentId: $p,"
            + " page: $page) { hasAfter items { name type } path { depth item { __typename ... on DataroomContentItem { id } } } } }";
        // The room's top level holds three items: Contracts, notes.txt (20) and quarterly.pdf
        // (10). A page of two sorted by size descending shows the two files in that order and
        // leaves one item over, so hasAfter is true.
        graphQl(ADMIN, list, Map.of("p", ROOM, "page", Map.of("page", 0, "size", 2, "sort", Map.of("direction", "DESC", "sortBy", "SIZE"))))
            .expectBody().jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.items[*].name").isEqualTo(java.util.List.of("notes.txt", "quarterly.pdf"))
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.hasAfter").isEqualTo(true);
        // Signed has no children. Its path runs room, Contracts, Signed at depths 0, 1 and 2, and
        // it ends at the parent itself.
        graphQl(ADMIN, list, Map.of("p", SIGNED)).expectBody()
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.items.length()").isEqualTo(0)
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.path[*].depth").isEqualTo(java.util.List.of(0, 1, 2))
            .jsonPath("$.data.listContentFromDataroomOnWhichIHaveAccessV2.path[2].item.id").isEqualTo(SIGNED);
    }

    @Test
    void listingRefusesAUserWithoutRoleAndABadPage() {
        String list = "query($page: DataroomContentPage) { listContentFromDataroomOnWhichIHaveAccessV2(parentId: \"" + ROOM
            + "\", page: $page) { items { name } } }";
        // USER holds no role in this room, so the listing is refused before any page is read.
        expectError(USER, list, "user.has.no.access.to.dataroom");
        // A negative page number is rejected by validation.
        expectError(ADMIN, list, Map.of("page", Map.of("page", -1, "size", 2, "sort", Map.of("direction", "ASC", "sortBy", "NAME"))),
            "[page: [is.negative]]");
    }

    @Test
    void itemOfAFolderWithItsFieldsAndAnUnknownItem() {
        // Contracts has two direct children, Signed and quarterly-signed.pdf. It has folders
        // because of Signed, and its file total is the 30 of the file it holds.
        graphQl(ADMIN, "{ dataroomContentItemV2(id: \"" + CONTRACTS + "\") { name directChildCount hasFolders totalFileSize"
            + " createdBy { email } owners { email } } }", Map.of()).expectBody()
            .jsonPath("$.data.dataroomContentItemV2.directChildCount").isEqualTo(2)
            .jsonPath("$.data.dataroomContentItemV2.hasFolders").isEqualTo(true)
            .jsonPath("$.data.dataroomContentItemV2.totalFileSize").isEqualTo(30)
            .jsonPath("$.data.dataroomContentItemV2.owners[0].email").isEqualTo(ADMIN);
        // An id that matches neither table gets its own error rather than an empty item.
        expectError(ADMIN, "{ dataroomContentItemV2(id: \"73333333-3333-3333-3333-333333333399\") { id } }",
            "neither.file.nor.folder.is.found");
    }

    @Test
    void searchFindsNamesWithTheirPathAndRefusesATooLongTerm() {
        // "quarterly" matches two files. In ascending name order "quarterly-signed.pdf" comes
        // first because '-' sorts before '.'. It lies in Contracts, so its path has two entries.
        graphQl(ADMIN, "{ listSearchResultsToWhichIHaveAccess(searchTerm: \"quarterly\", page: {page: 0, size: 10, sort:"
            + " {direction: ASC, sortBy: NAME}}) { items { name type path { depth } } } }", Map.of()).expectBody()
            .jsonPath("$.data.listSearchResultsToWhichIHaveAccess.items[*].name").isEqualTo(java.util.List.of("quarterly-signed.pdf", "quarterly.pdf"))
            .jsonPath("$.data.listSearchResultsToWhichIHaveAccess.items[0].path.length()").isEqualTo(2);
        // A 256-character term is rejected as too long.
        expectError(ADMIN, "{ listSearchResultsToWhichIHaveAccess(searchTerm: \"" + "x".repeat(256) + "\") { page } }",
            "[search.term: [longer.than.allowed]]");
    }

    @Test
    void pageOfAFileInItsParentAndAnUnknownFile() {
        graphQl(ADMIN, "{ filePageFromParentId(fileId: \"" + REPORT + "\", pageSize: 1) }", Map.of())
            .expectBody().jsonPath("$.data.filePageFromParentId").isEqualTo(2);
        // An unknown file id reports missing access rather than not found.
        expectError(ADMIN, "{ filePageFromParentId(fileId: \"73333333-3333-3333-3333-333333333399\") }", "user.has.no.access.to.file");
    }

    @Test
    void dataroomFieldsOfTheContentArea() {
        // totalFileSize counts all three files (10 + 20 + 30 = 60), including the one inside
        // Contracts. The FILE filter lists only the two top-level files and neither the folder nor
        // the nested file.
        graphQl(ADMIN, "{ dataroom(dataroomId: \"" + ROOM + "\") { totalFileSize createdBy { email } dataroomContentItems("
            + "dataroomContentFilter: {type: FILE, page: {page: 0, size: 5, sort: {direction: ASC, sortBy: NAME}}}) { items { name } } } }",
            Map.of()).expectBody().jsonPath("$.data.dataroom.totalFileSize").isEqualTo(60)
            .jsonPath("$.data.dataroom.createdBy.email").isEqualTo(ADMIN)
            .jsonPath("$.data.dataroom.dataroomContentItems.items[*].name").isEqualTo(java.util.List.of("notes.txt", "quarterly.pdf"));
    }

    @Test
    void eachDataroomOfOneQueryListsItsContentWithItsOwnFilter() {
        // The second room's id ends in 12, and its folder and file end in 13 and 14.
        String other = ROOM.substring(0, 34) + "12";
        dropRoom(other);
        room(other, "Other", userId(ADMIN));
        folder(other, other.substring(0, 34) + "13", "Docs", other);
        file(other, other, other.substring(0, 34) + "14", "a.txt", 5);
        role(other, NO_FOLDER, userId(ADMIN), "OWNER");
        String items = "dataroomContentItems(dataroomContentFilter: {type: %s, page: {page: 0, size: 5, sort: {direction: ASC,"
            + " sortBy: NAME}}}) { items { name } }";
        // The aliases a and b resolve two rooms in one request with different type filters. Each
        // must keep its own filter, so room a lists only files and room b lists only its folder.
        graphQl(ADMIN, "{ a: dataroom(dataroomId: \"" + ROOM + "\") { " + items.formatted("FILE") + " } b: dataroom(dataroomId: \""
            + other + "\") { " + items.formatted("FOLDER") + " } }", Map.of()).expectBody()
            .jsonPath("$.data.a.dataroomContentItems.items[*].name").isEqualTo(java.util.List.of("notes.txt", "quarterly.pdf"))
            .jsonPath("$.data.b.dataroomContentItems.items[*].name").isEqualTo(java.util.List.of("Docs"));
    }
}
