/*
 * REST tests of the trash bin. Before each test the bin flag is switched on and softDelete inserts
 * a DELETED dataroom row and publishes DataroomSoftDeleted. A listener then adds the TRASH_BIN
 * row, whose deletion id the tests read through SQL. Restore, empty, permanent delete and
 * disabling the bin all take effect after the call returns, so the tests poll the dataroom row
 * with await.
 */
package com.dravanix.dataroom.domain.trashbin;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomSoftDeleted;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.trashbin.application.TrashBinService;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * The trash bin over REST. No dataroom can be deleted through the API (the licence stand-in refuses), so a
 * deleted dataroom row is written and its soft delete is published as the dataroom area publishes it.
 */
class TrashBinTest extends IntegrationTest {

    private static final String BIN = "/api/dataroom/v1/trashbin";

    @Autowired
    DomainEventPublisher publisher;
    @Autowired
    ConfigTextStore configTextStore;
    @Autowired
    TrashBinService trashBinService;

    /**
     * JUnit creates a new instance for each test, so every test gets its own room id and no test
     * sees another's rows.
     */
    UUID room = UUID.randomUUID();
    String name = "Room " + room;

    @BeforeEach
    void softDeletedRoom() {
        // Set before every test; this matters because one test switches the flag off and does not
        // restore it.
        configTextStore.storeValue("config.securooms.trashBinEnabled", true);
        softDelete(room, name);
    }

    @Test
    void withTheBinDisabledASoftDeleteEndsInAHardDelete() {
        // The flag is off before this second soft delete, so the new room skips the bin and its
        // row is hard deleted. The room created in setup stays in the bin.
        configTextStore.storeValue("config.securooms.trashBinEnabled", false);
        UUID other = UUID.randomUUID();
        softDelete(other, "Room " + other);
        await(() -> jdbc.queryForObject("SELECT COUNT(*) FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?",
            Integer.class, bytes(other)) == 0);
        // The hard-deleted room never appears among the bin entries.
        assertThat(entriesJson()).doesNotContain(other.toString());
    }

    private void softDelete(UUID room, String name) {
        // The room row is written already in state DELETED, with a random creator id.
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED, name,"
            + " STATE) VALUES (NOW(6), ?, ?, 0, ?, 'DELETED')", bytes(UUID.randomUUID()), bytes(room), name);
        // The actor has a random id but carries ADMIN's email.
        var actor = new UserActor(SecutransferUserId.from(UUID.randomUUID()), SecutransferUserEmail.from(ADMIN).get(), "Admin");
        var path = DataroomContentPath.from(name).get();
        // The first path is the room name and the second is the room id as text.
        publisher.publish(DataroomSoftDeleted.triggeredByActor(DataroomId.from(room),
            FileSystemCompatibleName.from(name).get(), path, DataroomContentPath.from(room.toString()).get(), actor));
    }

    @Test
    void aSoftDeletedDataroomIsListedThenRestored() {
        String deletionId = deletionIdOfRoom();
        // The finished check answers true for this room's entry once it is in the bin.
        as(ADMIN).get().uri(BIN + "/entries/" + deletionId + "/deletion-finished").exchange()
            .expectBody(Boolean.class).isEqualTo(true);
        // The restore response carries the room name as entryName.
        as(ADMIN).post().uri(BIN + "/restore/" + deletionId).exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.entryName").isEqualTo(name);
        await(() -> "AVAILABLE".equals(stateOfRoom()));
        assertThat(entriesJson()).doesNotContain(name);
        // Once restored, the entry has left the bin, so a second restore is refused.
        as(ADMIN).post().uri(BIN + "/restore/" + deletionId).exchange().expectStatus().isForbidden();
    }

    @Test
    void refusesUsersUnknownEntriesAndUnreleasedDeletion() {
        String deletionId = deletionIdOfRoom();
        as(USER).get().uri(BIN + "/entries").exchange().expectStatus().isForbidden();
        // An unknown deletion id is refused on restore with TRASH_BIN_ENTRY_NOT_FOUND as the body,
        // and the finished check answers false.
        as(ADMIN).post().uri(BIN + "/restore/" + UUID.randomUUID()).exchange().expectStatus().isForbidden()
            .expectBody(String.class).isEqualTo("TRASH_BIN_ENTRY_NOT_FOUND");
        as(ADMIN).get().uri(BIN + "/entries/" + UUID.randomUUID() + "/deletion-finished").exchange()
            .expectBody(Boolean.class).isEqualTo(false);
        // The permanent-deletion endpoint answers 404 even for an existing entry.
        as(ADMIN).delete().uri(BIN + "/entries/" + deletionId).exchange().expectStatus().isNotFound();
    }

    /** The endpoint is behind a release flag that is off in the tests, so its service is called directly. */
    @Test
    void permanentDeletionHardDeletesButNotWhileRestoring() {
        var deletionId = DeletionId.from(UUID.fromString(deletionIdOfRoom()));
        // The row is forced into RESTORING so the service's guard returns the
        // RESTORE_ALREADY_IN_PROGRESS error on the left of the result.
        jdbc.update("UPDATE TRASH_BIN SET STATE = 'RESTORING' WHERE DELETED_ENTITY_ID = ?", bytes(room));
        assertThat(trashBinService.deleteEntryIfInTrashBin(deletionId).getLeft()).isEqualTo(TrashBinError.RESTORE_ALREADY_IN_PROGRESS);
        // Back in CREATED, the call succeeds, and the hard delete follows asynchronously.
        jdbc.update("UPDATE TRASH_BIN SET STATE = 'CREATED' WHERE DELETED_ENTITY_ID = ?", bytes(room));
        assertThat(trashBinService.deleteEntryIfInTrashBin(deletionId).isRight()).isTrue();
        await(() -> stateOfRoom() == null);
    }

    @Test
    void emptyingTheBinHardDeletesTheDataroom() {
        deletionIdOfRoom();
        // Emptying the bin hard deletes the room and also removes its entry from the listing.
        as(ADMIN).post().uri(BIN + "/empty-trash-bin").exchange().expectStatus().isOk();
        await(() -> stateOfRoom() == null);
        assertThat(entriesJson()).doesNotContain(name);
    }

    @Test
    void disablingTheBinEmptiesIt() {
        deletionIdOfRoom();
        // Disabling the bin through the settings endpoint both removes its entries and hard
        // deletes the rooms they held.
        as(ADMIN).post().uri("/api/dataroom/v1/settings").contentType(MediaType.APPLICATION_JSON)
            .body("{\"deletionPeriod\":{},\"trashBin\":{\"enabled\":false},\"watermark\":{\"enabled\":false}}")
            .exchange().expectStatus().isOk();
        await(() -> stateOfRoom() == null && !entriesJson().contains(name));
    }

    /**
     * Also asserts a 200 status; callers then check the raw JSON text with contains or
     * doesNotContain.
     */
    private String entriesJson() {
        return as(ADMIN).get().uri(BIN + "/entries").exchange().expectStatus().isOk()
            .expectBody(String.class).returnResult().getResponseBody();
    }

    private String deletionIdOfRoom() {
        // bin_to_uuid returns the dashed text form. queryForObject throws when the row does not
        // exist yet.
        return jdbc.queryForObject("SELECT bin_to_uuid(DELETION_ID) FROM TRASH_BIN WHERE DELETED_ENTITY_ID = ?",
            String.class, bytes(room));
    }

    private String stateOfRoom() {
        // Returns null when the row is gone, which the tests read as hard deleted.
        return jdbc.query("SELECT STATE FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = ?",
            rs -> rs.next() ? rs.getString(1) : null, bytes(room));
    }
}
