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
        UUID expired = entry("DELETED", 40, "CREATED");
        UUID young = entry("DELETED", 1, "CREATED");
        scheduledJobs.deleteExpiredTrashBinEntries();
        assertThat(entries(expired)).isZero();
        assertThat(entries(young)).isOne();
    }

    @Test
    void finishedRestoresLeaveTheBin() {
        UUID finished = entry("AVAILABLE", 1, "RESTORING");
        UUID unfinished = entry("DELETED", 1, "RESTORING");
        scheduledJobs.completeFinishedRestores();
        assertThat(entries(finished)).isZero();
        assertThat(entries(unfinished)).isOne();
    }

    @Test
    void orphanedFileVersionsArePurgedOnlyWhenEnabled() {
        UUID orphan = UUID.randomUUID();
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED, FILEVERSION,"
            + " FILEVERSIONSETID, name, PARENTID, REVIEWRESULT, size, state, DELETIONID, UPLOADSOURCE, INTENDEDFORSHARINGAT,"
            + " MADEACCESSIBLEAT, SHAREDAT, UPLOADEDAT, sharer, LASTMODIFIEDBY) VALUES (?, 10, ?, NOW(6) - INTERVAL 1 DAY, 1, ?,"
            + " 'orphan.txt', ?, 'NO_VIRUS_DETECTED', 10, 'DELETED', ?, 'UPLOAD', NOW(6), NOW(6), NOW(6), NOW(6), ?, ?)",
            bytes(orphan), bytes(orphan), bytes(orphan), bytes(orphan), bytes(UUID.randomUUID()), bytes(orphan),
            bytes(orphan));
        String purge = "dravanix.securooms.orphanedContentCleanup.purgeEnabled";
        configTextStore.storeValue(purge, false);
        scheduledJobs.purgeOrphanedFiles();
        assertThat(files(orphan)).isOne();
        configTextStore.storeValue(purge, true);
        try {
            scheduledJobs.purgeOrphanedFiles();
        } finally {
            configTextStore.removeValue(purge);
        }
        assertThat(files(orphan)).isZero();
    }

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

    private int files(UUID fileId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM FILEDATABASEENTITY WHERE FILEID = ?", Integer.class, bytes(fileId));
    }
}
