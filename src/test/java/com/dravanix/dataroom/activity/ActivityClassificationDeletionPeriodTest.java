/*
 * Integration tests that seed one room straight through JDBC and then drive GraphQL queries,
 * mutations, an in-process event and two deletion jobs against it. Before every test, seed removes
 * what an earlier run left for the same room id. It then writes an owner role, two file-activity
 * rows and one activity-log row, so each test starts from exactly three activities. The version
 * helper writes FILEDATABASEENTITY rows with a chosen age, which the job tests use to place
 * versions on either side of a period. dropRoom, room, role, userId, bytes, graphQl, expectError,
 * await and jdbc are inherited from IntegrationTest.
 */
package com.dravanix.dataroom.activity;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkCreated;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenId;
import com.dravanix.dataroom.domain.classification.graphql.SetContentClassificationGraphQLService;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriodService;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

/**
 * File activity (sysadmin only), deletion periods and content classification over /graphql. The rows the
 * licence stand-in keeps the API from creating are written into the tables.
 */
class ActivityClassificationDeletionPeriodTest extends IntegrationTest {

    /**
     * ROOM is ROOM_ID with the dashes removed and in upper case. SQL takes ROOM through unhex,
     * while GraphQL takes ROOM_ID, so the two must always name the same room.
     */
    private static final String ROOM = "C1C1C1C1C1C14C1CC1C1C1C1C1C1C1C1";
    private static final String ROOM_ID = "c1c1c1c1-c1c1-4c1c-c1c1-c1c1c1c1c1c1";
    /**
     * FILE is used both as the file id and as the version set id of the seeded activities; SQL
     * receives it as hex(FILE) through unhex.
     */
    private static final String FILE = "d2d2d2d2-d2d2-4d2d-d2d2-d2d2d2d2d2d2";

    @Autowired
    SetContentClassificationGraphQLService setContentClassification;

    @Autowired
    ApplicationEventPublisher events;

    @Autowired
    SecutransferUsers users;

    @Autowired
    DeleteFileVersionsAfterExpirationPeriod deleteFileVersions;

    @Autowired
    DeleteFilesAfterPeriodService deleteFilesAfterPeriod;

    UUID user;

    @BeforeEach
    void seed() {
        // Cleanup comes before the inserts so that rows left by an earlier test or a failed run
        // cannot raise the item count of three asserted below.
        dropRoom(ROOM);
        jdbc.update("DELETE FROM DATAROOM_FILEACTIVITY WHERE DATAROOMID = unhex(?)", ROOM);
        jdbc.update("DELETE FROM ACTIVITY_LOG WHERE DATAROOM_ID = unhex(?)", ROOM);
        user = userId(USER);
        room(ROOM, "Room", user);
        role(ROOM, NO_FOLDER, user, "OWNER");
        // One UPLOAD row and one DOWNLOAD row. Together with the STATUS_SET log row below, the
        // room has three activities, which the paging test relies on.
        for (String type : new String[] {"UPLOAD", "DOWNLOAD"}) {
            jdbc.update("INSERT INTO DATAROOM_FILEACTIVITY (ACTOR, DATAROOMID, DATAROOMNAME, FILEID, FILENAME, FILEVERSION,"
                + " FILEVERSIONSETID, HAPPENEDAT, TYPE, USEREMAIL, USERID) VALUES ('USER', unhex(?), 'Room', unhex(?),"
                + " 'a.pdf', 1, unhex(?), now(6), ?, ?, ?)", ROOM, hex(FILE), hex(FILE), type, USER, bytes(user));
        }
        // This row goes into ACTIVITY_LOG, not DATAROOM_FILEACTIVITY, yet the query returns it as
        // an item with activityType STATUS_SET. The activity query therefore reads both tables.
        jdbc.update("INSERT INTO ACTIVITY_LOG (TRIGGER_TYPE, CONTENT_ID, CONTENT_NAME, CONTENT_TYPE, DATAROOM_ID,"
            + " DATAROOM_NAME, EVENT_TYPE, HAPPENEDAT, USEREMAIL, USERID, ACTIVITYVALUE) VALUES ('EXPLICIT', unhex(?),"
            + " 'a.pdf', 'FILE', unhex(?), 'Room', 'STATUS_SET', now(6), ?, ?, 'DONE')", hex(FILE), ROOM, USER, bytes(user));
    }

    @Test
    void fileActivitiesForDataroomIsForSystemAdminsAndPaged() {
        // The page size is a variable so that the same query can be sent with 10, 2 and 0.
        String query = "query($s: Int!) { fileActivitiesForDataroom(dataroomId: \"" + ROOM_ID + "\","
            + " page: {page: 0, size: $s, sort: {direction: ASC}}) { hasAfter items { fileId activityType } } }";
        graphQl(ADMIN, query, Map.of("s", 10)).expectBody()
            .jsonPath("$.data.fileActivitiesForDataroom.items.length()").isEqualTo(3)
            .jsonPath("$.data.fileActivitiesForDataroom.items[?(@.activityType == 'STATUS_SET')].fileId").isEqualTo(FILE)
            .jsonPath("$.data.fileActivitiesForDataroom.hasAfter").isEqualTo(false);
        // With size 2 against the three seeded rows, the first page is full and one row remains,
        // so hasAfter is true. With size 10 all three fit and hasAfter is false.
        graphQl(ADMIN, query, Map.of("s", 2)).expectBody()
            .jsonPath("$.data.fileActivitiesForDataroom.items.length()").isEqualTo(2)
            .jsonPath("$.data.fileActivitiesForDataroom.hasAfter").isEqualTo(true);
        // USER owns the room and is still refused, so this query checks system-admin rights rather
        // than the room role.
        expectError(USER, query, Map.of("s", 10), "not authenticated to call file activities");
        expectError(ADMIN, query, Map.of("s", 0), "size: [is.not.positive]");
    }

    @Test
    void deletionPeriodJobsCheckTheirInputThenEndAtTheLicence() {
        String save = "mutation($d: UUID!, $p: Int!) { saveDeletionPeriod(dataroomId: $d, deletionPeriod: $p) }";
        // The owner is refused for period 30, yet period 0 reports the validation error instead.
        // Input validation therefore runs before the authorization check. FILE given as a dataroom
        // id matches no room, so the room lookup also precedes that check.
        expectError(USER, save, Map.of("d", ROOM_ID, "p", 30), "user.is.not.authorized.to.create.deletion.period");
        expectError(USER, save, Map.of("d", ROOM_ID, "p", 0), "deletion.period: [is.not.positive]");
        expectError(USER, save, Map.of("d", FILE, "p", 3), "dataroom.not.found");
        expectError(USER, "mutation { removeDeletionPeriod(dataroomId: \"" + ROOM_ID + "\") }", Map.of(),
            "user.is.not.authorized.to.remove.deletion.period");
        String count = "query($p: Int!) { numberOfFilesDirectlyAffectedByDeletionPeriod(dataroomId: \"" + ROOM_ID
            + "\", deletionPeriod: $p) }";
        // The count query checks the same create permission as saving. ADMIN, who holds no role in
        // this room, is refused for lack of access, and -1 fails the positive check.
        expectError(USER, count, Map.of("p", 5), "user.is.not.authorized.to.create.deletion.period");
        expectError(ADMIN, count, Map.of("p", 5), "user.has.no.access.to.dataroom");
        expectError(USER, count, Map.of("p", -1), "deletion.period: [is.not.positive]");
    }

    @Test
    void setContentClassificationIsBehindItsFlagAndChecksTheLevel() {
        String set = "mutation($c: Int!) { setContentClassification(contentId: \"" + FILE + "\", classificationId: $c) { id } }";
        // While the release flag is off, the mutation fails with the flag's property key in its
        // message.
        expectError(USER, set, Map.of("c", 2), "dravanix.releaseFlags.dataroom.classification.enabled");
        // The flag lives on the shared service bean, so the finally block turns it off again;
        // otherwise later tests would run with classification enabled.
        setContentClassification.setReleaseFlagClassificationEnabled(true);
        try {
            graphQl(USER, set, Map.of("c", 2)).expectBody().jsonPath("$.data.setContentClassification.id").isEqualTo(2);
            graphQl(USER, set, Map.of("c", 4)).expectBody().jsonPath("$.data.setContentClassification.id").isEqualTo(4);
            // Levels 2 and 4 are accepted and come back as the classification id, while 5 is
            // rejected.
            expectError(USER, set, Map.of("c", 5), "classification.is.invalid");
        } finally {
            setContentClassification.setReleaseFlagClassificationEnabled(false);
        }
    }

    @Test
    void aCreatedPublicLinkIsWrittenToTheActivityLog() {
        // The actor is built from the stored USER record, so the event carries an existing user.
        var actor = UserActor.from(users.findBy(SecutransferUserEmail.from(USER).get()).orElseThrow());
        // The event goes through the application's publisher, and a listener writes the log row.
        // The test therefore polls with await instead of reading once.
        events.publishEvent(new PublicLinkCreated(UUID.randomUUID(), UniformPreciseTime.now(),
            PublicLinkTokenId.from(UUID.randomUUID()), ParentId.from(DataroomId.from(UUID.fromString(ROOM_ID))), actor));
        String count = "SELECT count(*) FROM ACTIVITY_LOG WHERE DATAROOM_ID = unhex(?) AND EVENT_TYPE = 'PUBLIC_LINK_CREATED'";
        // Exactly one row is expected; seed clears ACTIVITY_LOG for this room, so publications
        // from earlier runs do not add up.
        await(() -> jdbc.queryForObject(count, Integer.class, ROOM) == 1);
    }

    @Test
    void aFileItemCarriesItsClassificationAndEndsAtTheLicenceForActivitiesAndDeletionDate() {
        version(hex(FILE), 1, 2);
        // Period 10 against a version made accessible two days ago gives the item a deletion date
        // to resolve.
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET DELETIONPERIOD = 10 WHERE DATAROOMID = unhex(?)", ROOM);
        // Delete before insert leaves a single classification row for the file, with value 3.
        jdbc.update("DELETE FROM CONTENTCLASSIFICATION WHERE CONTENTID = unhex(?)", hex(FILE));
        jdbc.update("INSERT INTO CONTENTCLASSIFICATION (CLASSIFICATION, CONTENTID) VALUES (3, unhex(?))", hex(FILE));
        // FILE.substring(0, 35) + "1" is the dashed form of the file id that version(hex(FILE), 1,
        // 2) builds, which is the first 31 hex digits of the set plus the version digit. The item
        // is therefore looked up by the id of version 1. Classification resolves while
        // deletionDate fails on its own as errors[0].
        graphQl(USER, "{ dataroomContentItemV2(id: \"" + FILE.substring(0, 35) + "1\") { classification { id } activities"
            + " { fileId } deletionDate } }", Map.of()).expectBody()
            .jsonPath("$.data.dataroomContentItemV2.classification.id").isEqualTo(3)
            .jsonPath("$.data.dataroomContentItemV2.activities").doesNotExist()
            .jsonPath("$.errors[0].path[1]").isEqualTo("deletionDate")
            .jsonPath("$.errors[0].message").value(String.class, message -> assertThat(message)
                .contains("user.is.not.authorized.to.view.deletion.date"));
    }

    @Test
    void versionsReplacedMoreThanThirtyDaysAgoAreDeletedAndTheLatestKept() {
        // Version 1 was replaced by version 2, which became accessible 40 days ago. Version 2 was
        // replaced only one day ago by version 3, the latest. The job therefore removes version 1
        // and keeps versions 2 and 3.
        version(hex(FILE), 1, 60);
        version(hex(FILE), 2, 40);
        version(hex(FILE), 3, 1);
        deleteFileVersions.deleteFileVersionsOlderThanExpirationPeriod();
        assertThat(jdbc.queryForList("SELECT FILEVERSION FROM FILEDATABASEENTITY WHERE FILEVERSIONSETID = unhex(?)"
            + " ORDER BY FILEVERSION", Long.class, hex(FILE))).isEqualTo(List.of(2L, 3L));
    }

    @Test
    void filesPastTheDeletionPeriodOfTheirRoomAreDeletedAndNewerOnesKept() {
        // "E" replaces the first digit to give a second version set. It is upper-cased because SQL
        // hex() returns upper case and the assertion compares against that output.
        String newer = "E" + hex(FILE).substring(1).toUpperCase();
        // Made accessible 20 days ago, which is past the room's period of 10 set below; the newer
        // set is only 2 days old and stays inside it.
        version(hex(FILE), 1, 20);
        version(newer, 1, 2);
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET DELETIONPERIOD = 10 WHERE DATAROOMID = unhex(?)", ROOM);
        deleteFilesAfterPeriod.deleteFilesOlderThanDeletionPeriod();
        // Only ACCESSIBLE rows are listed, so the assertion holds whatever state the job leaves
        // the old file in.
        assertThat(jdbc.queryForList("SELECT hex(FILEVERSIONSETID) FROM FILEDATABASEENTITY WHERE CONTAININGDATAROOM = unhex(?)"
            + " AND state = 'ACCESSIBLE'", String.class, ROOM)).isEqualTo(List.of(newer));
    }

    /** A version of a file set as the program leaves it: made accessible the given days ago. */
    private void version(String set, int version, int madeAccessibleDaysAgo) {
        // The file id is the first 31 characters of the set plus the version number, so versions 1
        // to 9 of one set get distinct ids. PARENTID is the room itself, which places the file at
        // the top level. MADEACCESSIBLEAT is now minus the given number of days.
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED,"
            + " FILEVERSION, FILEVERSIONSETID, INTENDEDFORSHARINGAT, LASTMODIFIEDBY, MADEACCESSIBLEAT, name, PARENTID,"
            + " REVIEWRESULT, SHAREDAT, sharer, size, state, UPLOADSOURCE, UPLOADEDAT) VALUES (unhex(?), 10, unhex(?), now(6),"
            + " ?, unhex(?), now(6), ?, now(6) - INTERVAL ? DAY, 'a.pdf', unhex(?), 'NO_VIRUS_DETECTED', '1970-01-01',"
            + " ?, 10, 'ACCESSIBLE', 'UPLOAD', now(6))", ROOM, set.substring(0, 31) + version, version, set, bytes(user),
            madeAccessibleDaysAgo, ROOM, bytes(user));
    }


    /**
     * Only the dashes are removed and the case is kept; callers upper-case the result where they
     * compare it with SQL hex output.
     */
    private static String hex(String uuid) {
        return uuid.replace("-", "");
    }
}
