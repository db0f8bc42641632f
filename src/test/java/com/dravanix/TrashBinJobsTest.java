/*
 * Exercises the scheduled trash bin jobs by writing rows straight into the tables with JDBC,
 * calling each job directly and then counting rows. The entry, entries and files helpers share the
 * jdbc template and bytes conversion of IntegrationTest. The last test chains four steps in order:
 * the deletion-period job, a wait for its soft-delete, the stale-registration job, and a restore
 * over REST.
 */
package com.dravanix;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.infrastructure.ConfigTextStore;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The three trash bin jobs of ScheduledJobs, run by hand on rows written into the tables. */
class TrashBinJobsTest extends IntegrationTest {

    @Autowired
    ScheduledJobs scheduledJobs;
    @Autowired
    ConfigTextStore configTextStore;

    @Test
    void expiredEntriesGoAndYoungOnesStay() {
        // One entry is 40 days old and one is 1 day old, so the test passes only if the job's age
        // limit lies between the two.
        UUID expired = entry("DELETED", 40, "CREATED");
        UUID young = entry("DELETED", 1, "CREATED");
        scheduledJobs.deleteExpiredTrashBinEntries();
        assertThat(entries(expired)).isZero();
        assertThat(entries(young)).isOne();
    }

    @Test
    void finishedRestoresLeaveTheBin() {
        // Both entries are in RESTORING, but only the one whose room is back to AVAILABLE may
        // leave the bin.
        UUID finished = entry("AVAILABLE", 1, "RESTORING");
        UUID unfinished = entry("DELETED", 1, "RESTORING");
        scheduledJobs.completeFinishedRestores();
        assertThat(entries(finished)).isZero();
        assertThat(entries(unfinished)).isOne();
    }

    @Test
    void orphanedFileVersionsArePurgedOnlyWhenEnabled() {
        UUID orphan = UUID.randomUUID();
        // The file row reuses the one UUID for file id, version set, parent, room, sharer and last
        // modifier, with a fresh deletion id. No TRASH_BIN row is written for that deletion id.
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED, FILEVERSION,"
            + " FILEVERSIONSETID, name, PARENTID, REVIEWRESULT, size, state, DELETIONID, UPLOADSOURCE, INTENDEDFORSHARINGAT,"
            + " MADEACCESSIBLEAT, SHAREDAT, UPLOADEDAT, sharer, LASTMODIFIEDBY) VALUES (?, 10, ?, NOW(6) - INTERVAL 1 DAY, 1, ?,"
            + " 'orphan.txt', ?, 'NO_VIRUS_DETECTED', 10, 'DELETED', ?, 'UPLOAD', NOW(6), NOW(6), NOW(6), NOW(6), ?, ?)",
            bytes(orphan), bytes(orphan), bytes(orphan), bytes(orphan), bytes(UUID.randomUUID()), bytes(orphan),
            bytes(orphan));
        String purge = "dravanix.securooms.orphanedContentCleanup.purgeEnabled";
        // With the flag off, the job must leave the orphan in place.
        configTextStore.storeValue(purge, false);
        scheduledJobs.purgeOrphanedFiles();
        assertThat(files(orphan)).isOne();
        configTextStore.storeValue(purge, true);
        // The finally removes the key even if the job throws, so the enabled flag does not carry
        // over into other tests of the shared context.
        try {
            scheduledJobs.purgeOrphanedFiles();
        } finally {
            configTextStore.removeValue(purge);
        }
        assertThat(files(orphan)).isZero();
    }

    /** The stale-registration clean-up leaves a file that the deletion-period job soft-deleted to the trash bin. */
    @Test
    void softDeletedFilesSurviveTheStaleRegistrationCleanupAndAreRestored() {
        // The later restore needs the deletion-period job to put kept into the trash bin.
        configTextStore.storeValue("config.securooms.trashBinEnabled", true);
        UUID room = UUID.randomUUID();
        UUID kept = UUID.randomUUID();
        UUID stale = UUID.randomUUID();
        room(room, "Room " + room, userId(USER));
        file(room, room, kept, "kept.txt", 5);
        file(room, room, stale, "stale.txt", 5);
        // Both files are backdated three days, which is past the one-day deletion period set
        // below. stale is then moved to INTENDED_FOR_SHARING, which is what the stale-registration
        // job removes.
        jdbc.update("UPDATE FILEDATABASEENTITY SET INTENDEDFORSHARINGAT = NOW(6) - INTERVAL 3 DAY, MADEACCESSIBLEAT = NOW(6)"
            + " - INTERVAL 3 DAY WHERE CONTAININGDATAROOM = ?", bytes(room));
        jdbc.update("UPDATE FILEDATABASEENTITY SET state = 'INTENDED_FOR_SHARING' WHERE FILEID = ?", bytes(stale));
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET DELETIONPERIOD = 1 WHERE DATAROOMID = ?", bytes(room));
        scheduledJobs.deleteFilesOlderThanDeletionPeriod();
        // The test polls rather than asserting at once, so the soft-delete may finish after the
        // job call returns; it waits for state DELETED and exactly one trash bin row.
        await(() -> "DELETED".equals(stateOfFile(kept)) && entries(kept) == 1);
        scheduledJobs.deleteStaleFileRegistrations();
        // Only the unshared registration goes; kept must survive this job, which the restore below
        // then proves.
        assertThat(files(stale)).isZero();
        // bin_to_uuid renders the binary DELETION_ID as the text UUID that the restore endpoint
        // takes in its path.
        String deletionId = jdbc.queryForObject("SELECT bin_to_uuid(DELETION_ID) FROM TRASH_BIN WHERE DELETED_ENTITY_ID = ?",
            String.class, bytes(kept));
        as(ADMIN).post().uri("/api/dataroom/v1/trashbin/restore/" + deletionId).exchange().expectStatus().isOk();
        await(() -> "ACCESSIBLE".equals(stateOfFile(kept)));
    }

    private String stateOfFile(UUID fileId) {
        // A ResultSetExtractor yields null when no row exists, where queryForObject would throw.
        return jdbc.query("SELECT state FROM FILEDATABASEENTITY WHERE FILEID = ?", rs -> rs.next() ? rs.getString(1) : null,
            bytes(fileId));
    }

    /**
     * Writes a room in roomState and a trash bin row for it dated daysAgo days back, and returns
     * the room id, which is also DELETED_ENTITY_ID. The room gets the deletion id only when
     * DELETED, so an AVAILABLE room is not linked to the entry.
     */
    private UUID entry(String roomState, int daysAgo, String entryState) {
        UUID room = UUID.randomUUID();
        UUID deletion = UUID.randomUUID();
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED, name,"
            + " STATE, DELETIONID) VALUES (NOW(6), ?, ?, 0, ?, ?, ?)", bytes(room), bytes(room), "Room " + room, roomState,
            "DELETED".equals(roomState) ? bytes(deletion) : null);
        jdbc.update("INSERT INTO TRASH_BIN (DELETED_AT, DELETED_BY_ACTOR, DELETED_BY_DISPLAY_NAME, DELETED_BY_ID,"
            + " DELETED_BY_USER_EMAIL, DELETED_ENTITY_ID, DELETION_ID, ENTITY_NAME, ENTITY_TYPE, ORIGINAL_PATH, ORIGINAL_UUID_PATH,"
            + " STATE) VALUES (NOW(6) - INTERVAL ? DAY, 'USER', 'Admin', ?, ?, ?, ?, ?, 'DATAROOM', ?, ?, ?)", daysAgo,
            bytes(room), ADMIN, bytes(room), bytes(deletion), "Room " + room, "Room " + room, room.toString(),
            entryState);
        return room;
    }

    private int entries(UUID room) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM TRASH_BIN WHERE DELETED_ENTITY_ID = ?", Integer.class, bytes(room));
    }

    /**
     * Counts every version row of the file id, so 0 means the purge removed them all.
     */
    private int files(UUID fileId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM FILEDATABASEENTITY WHERE FILEID = ?", Integer.class, bytes(fileId));
    }
}
