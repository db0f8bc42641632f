/*
 * Integration tests of the file read side over GraphQL and of file listeners reached through
 * published domain events. seed rebuilds a room holding two top-level files of size 10, owned by
 * USER, before every test. The event tests publish dataroom deletion, soft deletion and access
 * revocation and then check FILEDATABASEENTITY states or stored keys. Where a listener must not
 * act, they sleep a fixed time before asserting, because await can only poll until something
 * happens. roomId converts the dashless ROOM into the UUID the domain types need.
 */
package com.dravanix.dataroom.file;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AllAccessesOfUserToDataroomRevoked;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomSoftDeleted;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.file.model.DeleteFiles;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** File read side over GraphQL and the file listeners reached through the program's events: a dataroom with two files, the user as its owner. */
class FileReadTest extends IntegrationTest {

    /**
     * ROOM is written without dashes for unhex in SQL; roomId() gives the dashed UUID form.
     */
    static final String ROOM = "51111111111111111111111111111111";
    static final String FILE = "52222222-2222-2222-2222-222222222201";
    static final String SECOND = "52222222-2222-2222-2222-222222222202";

    @BeforeEach
    void seed() {
        dropRoom(ROOM);
        UUID user = userId(USER);
        room(ROOM, "Room", user);
        file(ROOM, ROOM, FILE, "report.pdf", 10);
        file(ROOM, ROOM, SECOND, "notes.txt", 10);
        role(ROOM, NO_FOLDER, user, "OWNER");
    }

    @Test
    void ownerReadsAFileWithItsEncryptionFlag() {
        graphQl(USER, "{ fileV2(id: \"" + FILE + "\") { id name size state encrypted } }", Map.of())
            .expectBody().jsonPath("$.data.fileV2.name").isEqualTo("report.pdf")
            .jsonPath("$.data.fileV2.state").isEqualTo("ACCESSIBLE")
            .jsonPath("$.data.fileV2.encrypted").isEqualTo(false);
    }

    @Test
    void unknownFileAndUserWithoutRoleAreRefused() {
        // An unknown id and a user without a role fail with different errors.
        expectError(USER, "{ fileV2(id: \"52222222-2222-2222-2222-222222222299\") { id } }", "selected.files.do.not.exist");
        expectError(ADMIN, "{ fileV2(id: \"" + FILE + "\") { id } }", "user.has.no.access.to.file");
    }

    @Test
    void collidingFileNamesEndsAtTheParentAccessCheck() {
        // The parent id here is ROOM in dashed form, and the room itself is refused as a parent.
        expectError(USER, "{ collidingFileNames(parentId: \"51111111-1111-1111-1111-111111111111\","
            + " fileNames: [\"report.pdf\", \"new.doc\"]) }", "invalid.parent.id");
    }

    @Test
    void setFileStatusChecksItsInputThenEndsAtTheLicence() {
        String mutation = "mutation($s: FileStatusInput!) { setFileStatus(fileId: \"" + FILE + "\", status: $s) { status } }";
        // Status DONE is refused for the owner, while an empty status object fails validation
        // first. The id "bad" is not a valid UUID and fails in GraphQL's own validation before
        // reaching the resolver.
        expectError(USER, mutation, Map.of("s", Map.of("status", "DONE")), "user-is-not-authorised");
        expectError(USER, mutation, Map.of("s", Map.of()), "[status: [blank]]");
        graphQl(USER, "mutation { setFileStatus(fileId: \"bad\", status: {status: DONE}) { status } }", Map.of())
            .expectBody().jsonPath("$.errors[0].extensions.classification").isEqualTo("ValidationError");
    }

    @Autowired
    DomainEventPublisher publisher;

    @Test
    void filesOfADeletedDataroomAreDeletedOnlyOnceItIsGone() throws Exception {
        // While the dataroom row still exists, the deletion event leaves both files ACCESSIBLE.
        publishDataroomDeleted();
        // A fixed wait gives the listener time to act, since waiting for something not to happen
        // cannot be polled.
        Thread.sleep(1000);
        assertThat(filesIn("ACCESSIBLE")).isEqualTo(2);

        // With the row removed, the same event now deletes both files.
        jdbc.update("DELETE FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = unhex(?)", ROOM);
        publishDataroomDeleted();
        await(() -> filesIn("ACCESSIBLE") == 0);
    }

    @Test
    void contentItemShowsEachFilesStatusAndEndsItsVersionsAtTheLicence() {
        // Delete before insert leaves one status row for FILE.
        jdbc.update("DELETE FROM FILESTATUS WHERE FILEVERSIONSETID = ?", bytes(FILE));
        jdbc.update("INSERT INTO FILESTATUS (FILEVERSIONSETID, STATUS) VALUES (?, 'DONE')", bytes(FILE));
        // Aliases a and b query both files in one request. SECOND has no FILESTATUS row and reads
        // NONE, and only a's fileVersions field fails.
        graphQl(USER, "{ a: dataroomContentItemV2(id: \"" + FILE + "\") { status { status } fileVersions { id } }"
            + " b: dataroomContentItemV2(id: \"" + SECOND + "\") { status { status } } }", Map.of())
            .expectBody().jsonPath("$.data.a.status.status").isEqualTo("DONE")
            .jsonPath("$.data.b.status.status").isEqualTo("NONE")
            .jsonPath("$.errors[0].path").isEqualTo(List.of("a", "fileVersions"))
            .jsonPath("$.errors[0].message").value(String.class, m -> assertThat(m).contains("user.is.not.authorized.to.view.file.versions"));
    }

    @Autowired
    ConfigTextStore configTextStore;

    @Test
    void filesOfASoftDeletedDataroomComeBackWhenTheTrashBinRestoresIt() throws Exception {
        // Rows left by an earlier run are removed so that the count of one below can hold.
        configTextStore.storeValue("config.securooms.trashBinEnabled", true);
        jdbc.update("DELETE FROM TRASH_BIN WHERE DELETED_ENTITY_ID = unhex(?)", ROOM);
        // The room is marked DELETED before the event, as a soft delete leaves it; the listeners
        // then mark both files DELETED and add one bin row.
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET STATE = 'DELETED' WHERE DATAROOMID = unhex(?)", ROOM);
        var actor = new UserActor(SecutransferUserId.from(UUID.randomUUID()), SecutransferUserEmail.from(ADMIN).get(), "Admin");
        publisher.publish(DataroomSoftDeleted.triggeredByActor(DataroomId.from(roomId()), FileSystemCompatibleName.from("Room").get(),
            DataroomContentPath.from("Room").get(), DataroomContentPath.from(roomId().toString()).get(), actor));
        await(() -> filesIn("DELETED") == 2 && jdbc.queryForObject("SELECT count(*) FROM TRASH_BIN WHERE DELETED_ENTITY_ID"
            + " = unhex(?)", Integer.class, ROOM) == 1);

        String deletionId = jdbc.queryForObject("SELECT bin_to_uuid(DELETION_ID) FROM TRASH_BIN WHERE DELETED_ENTITY_ID"
            + " = unhex(?)", String.class, ROOM);
        // Restoring through REST brings both files back to ACCESSIBLE.
        as(ADMIN).post().uri("/api/dataroom/v1/trashbin/restore/" + deletionId).exchange().expectStatus().isOk();
        await(() -> filesIn("ACCESSIBLE") == 2);
    }

    @Autowired
    UserFileEncryptedKeys keys;
    @Autowired
    Files files;
    @Autowired
    DeleteFiles deleteFiles;

    @Test
    void keysGoWithAUsersLastAccessAndWithADeletedFileOnlyInAnEncryptedDataroom() throws Exception {
        SecutransferUserId user = SecutransferUserId.from(userId(USER));
        SecutransferUserId admin = SecutransferUserId.from(userId(ADMIN));
        FileId first = FileId.from(UUID.fromString(FILE));
        FileId second = FileId.from(UUID.fromString(SECOND));
        jdbc.update("DELETE FROM USERFILEENCRYPTEDKEY WHERE FILEUUID IN (?, ?)", bytes(first.getId()), bytes(second.getId()));
        // Each user gets a key for each file, four keys in all.
        keys.saveAll(List.of(key(user, first, "key"), key(admin, first, "key"), key(user, second, "key"), key(admin, second, "key")));
        // ADMIN's access is revoked while the room is unencrypted, and after the wait both of
        // ADMIN's keys are still present.
        publisher.publish(AllAccessesOfUserToDataroomRevoked.now(admin, DataroomId.from(roomId())));
        Thread.sleep(1000);
        assertThat(keys.findAllBy(admin, Set.of(first, second))).hasSize(2);

        // Once the room is marked encrypted, the same revocation removes ADMIN's keys.
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET ENCRYPTED = 1 WHERE DATAROOMID = unhex(?)", ROOM);
        publisher.publish(AllAccessesOfUserToDataroomRevoked.now(admin, DataroomId.from(roomId())));
        await(() -> keys.findAllBy(admin, Set.of(first, second)).isEmpty());
        // Deleting the first file removes USER's key for that file only, and the key for SECOND
        // stays.
        deleteFiles.delete(List.of(files.findById(first).orElseThrow()));
        await(() -> keys.findAllBy(user, Set.of(first)).isEmpty());
        assertThat(keys.findAllBy(user, Set.of(second))).hasSize(1);
    }

    private void publishDataroomDeleted() {
        publisher.publish(DataroomDeleted.now(UniformPreciseTime.now(), DataroomId.from(roomId()),
            FileSystemCompatibleName.from("Room").get(), SecutransferUserId.from(UUID.randomUUID())));
    }

    private static UUID roomId() {
        // The regex splits the 32 hex digits into groups of 8, 4, 4, 4 and 12 and joins them with
        // dashes, for example 51111111-1111-1111-1111-111111111111.
        return UUID.fromString(ROOM.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
    }

    private int filesIn(String state) {
        // Counts this room's files in the given state.
        return jdbc.queryForObject("SELECT count(*) FROM FILEDATABASEENTITY WHERE CONTAININGDATAROOM = unhex(?)"
            + " AND state = ?", Integer.class, ROOM, state);
    }
}
