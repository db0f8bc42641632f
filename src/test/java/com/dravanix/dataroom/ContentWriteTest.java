/*
 * Checks the write mutations on dataroom content over /graphql against a room that USER owns, with
 * two top-level folders. Each test sends valid requests, which must come back with the
 * authorization refusal, and malformed ones, which must come back with their own validation error
 * code instead. The last test calls the path resolver and the path creator directly. The trash bin
 * restore relies on both to find where content goes back.
 */
package com.dravanix.dataroom;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Moving, deleting, renaming and classifying content over /graphql. The user owns the room, so each
 * change passes the role lookup and ends at the licence refusal; the checks before it answer their own errors.
 */
class ContentWriteTest extends IntegrationTest {

    @Autowired
    DataroomContentPathResolver pathResolver;

    @Autowired
    DataroomContentPathCreator pathCreator;

    UUID room = UUID.randomUUID();
    UUID docs = UUID.randomUUID();
    UUID other = UUID.randomUUID();

    /**
     * USER gets a room-wide OWNER role (NO_FOLDER), and docs and other sit directly under the
     * room.
     */
    @BeforeEach
    void roomWithTwoFolders() {
        UUID user = userId(USER);
        room(room, "Room " + room, user);
        role(room, NO_FOLDER, user, "OWNER");
        folder(room, docs, "F" + docs, room);
        folder(room, other, "F" + other, room);
    }

    @Test
    void moveEndsAtTheRefusalAfterItsOwnChecks() {
        // Ids and parent are valid and the caller owns the room, so only the refusal is left to
        // come back. The same holds for the whole-parent move, which excepts other.
        expectError(USER, "mutation { moveContents(contentIds: [\"" + docs + "\"], newParentId: \"" + other + "\") }",
            "user.is.not.authorized.to.move.folder");
        expectError(USER, "mutation { moveAllContentsFromParent(oldParentId: \"" + room + "\", exceptContentIds: [\"" + other
            + "\"], newParentId: \"" + other + "\") }", "user.is.not.authorized.to.move.folder");
        // The following four calls each break one input: a non-UUID id, an unknown id, an unknown
        // parent, and a non-UUID exception id. Each is answered before the refusal.
        expectError(USER, "mutation { moveContents(contentIds: [\"bad\"], newParentId: \"" + other + "\") }", "contentid.validation.error");
        expectError(USER, "mutation { moveContents(contentIds: [\"" + UUID.randomUUID() + "\"], newParentId: \"" + other + "\") }",
            "content.id.does.not.exist");
        expectError(USER, "mutation { moveAllContentsFromParent(oldParentId: \"" + UUID.randomUUID() + "\", newParentId: \"" + other
            + "\") }", "parent.does.not.exist");
        expectError(USER, "mutation { moveAllContentsFromParent(oldParentId: \"" + room + "\", exceptContentIds: [\"x\"], newParentId: \""
            + other + "\") }", "contentid.validation.error");
    }

    @Test
    void deleteEndsAtTheRefusalAfterItsOwnChecks() {
        // Deleting two valid folders at once also ends at the refusal, user.has.no.access.
        expectError(USER, "mutation { deleteContents(contentIds: [\"" + docs + "\", \"" + other + "\"]) { success } }",
            "user.has.no.access");
        expectError(USER, "mutation { deleteAllContentsFromParent(parentId: \"" + room + "\", exceptContentIds: [\"" + other + "\"]) }",
            "user.has.no.access");
        expectError(USER, "mutation { deleteContents(contentIds: [\"bad\"]) { success } }", "contentid.validation.error");
        expectError(USER, "mutation { deleteContents(contentIds: [\"" + UUID.randomUUID() + "\"]) { success } }",
            "content.id.does.not.exist");
    }

    @Test
    void renameAndClassifyEndAtTheRefusalAfterTheirOwnChecks() {
        // The template takes the new name and the unquoted GraphQL enum value of the content type.
        String rename = "mutation { renameContentOnWhichIHaveAccessV2(contentId: \"" + docs + "\", newContentName: \"%s\", contentType: %s) { id } }";
        expectError(USER, rename.formatted("New", "FOLDER"), "user.is.not.authorized.to.rename.folder");
        // An empty name fails the name check rather than reaching the refusal.
        expectError(USER, rename.formatted("", "FOLDER"), "folder.name.is.not.valid");
        String classify = "mutation { classifyDataroomContentItem(contentId: \"" + docs + "\", classification: %s) { id } }";
        expectError(USER, classify.formatted("{id: 2}"), "user.is.not.authorized");
        // An empty classification object is reported as blank.
        expectError(USER, classify.formatted("{}"), "classification: [blank]");
        // 4294967298 is 2^32 + 2, beyond any 32-bit value, so parsing the id fails before the
        // authorization check.
        expectError(USER, classify.formatted("{id: 4294967298}"), "Invalid ClassificationId value");
    }

    /** The trash bin's restore of a folder or file finds the original parent through these two. */
    @Test
    void restorePathsFindTheOriginalParentOrSayWhatIsMissing() {
        // Gives docs its level-0 row in the folder closure table, where the folder is its own
        // ancestor; the path resolved below comes through it.
        jdbc.update("INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL) VALUES (?, ?, 0)", bytes(docs), bytes(docs));
        assertThat(pathResolver.resolvePathFor(FolderId.from(docs)).getPath()).isEqualTo("Room " + room + "/F" + docs);
        // For a folder that exists, the creator needs to recreate nothing and returns that folder
        // as the parent.
        assertThat(pathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(segments(docs, "F" + docs)).get().getFolder())
            .isEqualTo(FolderId.from(docs));
        // An unknown folder id comes back as a Left whose reason carries folder.not.found.
        assertThat(pathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(segments(UUID.randomUUID(), "Gone"))
            .getLeft().getReason().getErrorCode()).isEqualTo("folder.not.found");
    }

    /**
     * Pairs an id path, room/folder/random item, with a name path, room name/folderName/Item. Each
     * get() unwraps a parse result and would throw if a path were rejected.
     */
    private DataroomContentPathSegments segments(UUID folder, String folderName) {
        return DataroomContentPathSegments.of(
            DataroomContentPath.from(room + "/" + folder + "/" + UUID.randomUUID()).get(),
            DataroomContentPath.from("Room " + room + "/" + folderName + "/Item").get()).get();
    }
}
