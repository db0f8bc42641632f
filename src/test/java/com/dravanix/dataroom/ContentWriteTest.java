package com.dravanix.dataroom;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.Map;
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
        expectError("mutation { moveContents(contentIds: [\"" + docs + "\"], newParentId: \"" + other + "\") }",
            "user.is.not.authorized.to.move.folder");
        expectError("mutation { moveAllContentsFromParent(oldParentId: \"" + room + "\", exceptContentIds: [\"" + other
            + "\"], newParentId: \"" + other + "\") }", "user.is.not.authorized.to.move.folder");
        expectError("mutation { moveContents(contentIds: [\"bad\"], newParentId: \"" + other + "\") }", "contentid.validation.error");
        expectError("mutation { moveContents(contentIds: [\"" + UUID.randomUUID() + "\"], newParentId: \"" + other + "\") }",
            "content.id.does.not.exist");
        expectError("mutation { moveAllContentsFromParent(oldParentId: \"" + UUID.randomUUID() + "\", newParentId: \"" + other
            + "\") }", "parent.does.not.exist");
        expectError("mutation { moveAllContentsFromParent(oldParentId: \"" + room + "\", exceptContentIds: [\"x\"], newParentId: \""
            + other + "\") }", "contentid.validation.error");
    }

    @Test
    void deleteEndsAtTheRefusalAfterItsOwnChecks() {
        expectError("mutation { deleteContents(contentIds: [\"" + docs + "\", \"" + other + "\"]) { success } }", "user.has.no.access");
        expectError("mutation { deleteAllContentsFromParent(parentId: \"" + room + "\", exceptContentIds: [\"" + other + "\"]) }",
            "user.has.no.access");
        expectError("mutation { deleteContents(contentIds: [\"bad\"]) { success } }", "contentid.validation.error");
        expectError("mutation { deleteContents(contentIds: [\"" + UUID.randomUUID() + "\"]) { success } }", "content.id.does.not.exist");
    }

    @Test
    void renameAndClassifyEndAtTheRefusalAfterTheirOwnChecks() {
        String rename = "mutation { renameContentOnWhichIHaveAccessV2(contentId: \"" + docs + "\", newContentName: \"%s\", contentType: %s) { id } }";
        expectError(rename.formatted("New", "FOLDER"), "user.is.not.authorized.to.rename.folder");
        expectError(rename.formatted("", "FOLDER"), "folder.name.is.not.valid");
        String classify = "mutation { classifyDataroomContentItem(contentId: \"" + docs + "\", classification: %s) { id } }";
        expectError(classify.formatted("{id: 2}"), "user.is.not.authorized");
        expectError(classify.formatted("{}"), "classification: [blank]");
    }

    /** The trash bin's restore finds the original parent through these two (the trash bin is not in the build yet). */
    @Test
    void restorePathsFindTheOriginalParentOrSayWhatIsMissing() {
        jdbc.update("INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL) VALUES (?, ?, 0)", bytes(docs), bytes(docs));
        assertThat(pathResolver.resolvePathFor(FolderId.from(docs)).getPath()).isEqualTo("Room " + room + "/F" + docs);
        assertThat(pathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(segments(docs, "F" + docs)).get().getFolder())
            .isEqualTo(FolderId.from(docs));
        assertThat(pathCreator.recreatePathIfNeededAndGetParentIdToRestoreFileIn(segments(UUID.randomUUID(), "Gone"))
            .getLeft().getReason().getErrorCode()).isEqualTo("folder.not.found");
    }

    private DataroomContentPathSegments segments(UUID folder, String folderName) {
        return DataroomContentPathSegments.of(
            DataroomContentPath.from(room + "/" + folder + "/" + UUID.randomUUID()).get(),
            DataroomContentPath.from("Room " + room + "/" + folderName + "/Item").get()).get();
    }

    private void expectError(String query, String code) {
        graphQl(USER, query, Map.of()).expectBody().jsonPath("$.errors[0].message")
            .value(String.class, message -> assertThat(message).contains(code));
    }
}
