package com.dravanix.dataroom;

import static org.assertj.core.api.Assertions.assertThat;

import static com.dravanix.util.NativeQueryUtil.asBytes;
import static com.dravanix.util.NativeQueryUtil.asUuid;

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
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Moving, deleting, renaming and classifying content over /graphql. The user owns the room, so each
 * change passes the role lookup and ends at the licence refusal; the checks before it answer their own errors.
 */
class ContentWriteTest extends IntegrationTest {

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    DataroomContentPathResolver pathResolver;

    @Autowired
    DataroomContentPathCreator pathCreator;

    UUID room = UUID.randomUUID();
    UUID docs = UUID.randomUUID();
    UUID other = UUID.randomUUID();

    @BeforeEach
    void roomWithTwoFolders() {
        UUID user = jdbc.queryForObject("SELECT ID FROM USERS_USER WHERE EMAIL = ?", (rs, i) -> asUuid(rs.getBytes(1)), USER);
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED, name,"
            + " STATE) VALUES (NOW(6), ?, ?, 0, ?, 'AVAILABLE')", asBytes(user), asBytes(room), "Room " + room);
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDACCESSROLEID, ASSIGNEDBYSECUTRANSFERUSERID,"
            + " ASSIGNEDON, FORDATAROOMID, FORFOLDERID, TOSECUTRANSFERUSERID) VALUES ('OWNER', ?, ?, NOW(6), ?, ?, ?)",
            asBytes(UUID.randomUUID()), asBytes(user), asBytes(room), asBytes(new UUID(0, 0)), asBytes(user));
        for (UUID folder : new UUID[] {docs, other}) {
            jdbc.update("INSERT INTO FOLDERDATABASEENTITY (CREATEDATE, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, FOLDERID,"
                + " LASTMODIFIED, name, PARENTID, STATUS) VALUES (NOW(6), ?, ?, ?, NOW(6), ?, ?, 'AVAILABLE')",
                asBytes(user), asBytes(room), asBytes(folder), "F" + folder, asBytes(room));
        }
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
        jdbc.update("INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL) VALUES (?, ?, 0)", asBytes(docs), asBytes(docs));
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
