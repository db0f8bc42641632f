/*
 * Integration tests for files in a dataroom owned by the test user, run against the database and
 * the HTTP and GraphQL endpoints. seed() rebuilds the room before each test with three file rows
 * inserted by SQL. The tests then drive those rows through the GraphQL registration and sharing
 * mutations, the storage upload endpoints, and the scheduled clean-up and review jobs. Outcomes
 * are read back with states(), which renders each file row of the room as name, state and review
 * result. The test that changes the file-name policy restores it in a finally block, so later
 * tests see it without the patterns.
 */
package com.dravanix.dataroom.file;

import com.dravanix.IntegrationTest;
import com.dravanix.ScheduledJobs;
import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.storage.Storage;
import com.dravanix.storage.StorageApiPaths;
import com.dravanix.storage.StorageController;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.file.StoredFileId;
import com.dravanix.user.domain.policy.model.FilenamePolicyChecker;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/** Registration, upload, claim, clean-up and review of files in a dataroom owned by the user. */
class FileUploadTest extends IntegrationTest {

    /**
     * Room id as 32 hex digits without dashes, the form states() passes to unhex(); PARENT carries
     * the same digits as a dashed UUID for the GraphQL inputs.
     */
    static final String ROOM = "71111111111111111111111111111111";
    static final String PARENT = "71111111-1111-1111-1111-111111111111";
    /**
     * File ids of the three seeded rows: REGISTERED waits for sharing, UPLOADED waits for review,
     * and STALE was registered three days ago for the stale clean-up.
     */
    static final String REGISTERED = "72222222-2222-2222-2222-222222222201";
    static final String UPLOADED = "72222222-2222-2222-2222-222222222202";
    static final String STALE = "72222222-2222-2222-2222-222222222203";

    @Autowired
    Storage storage;
    /**
     * Gives the test direct access to the scheduled jobs, so it can trigger them itself.
     */
    @Autowired
    ScheduledJobs jobs;
    /**
     * Config store used to set, and afterwards remove, the file-name policy patterns.
     */
    @Autowired
    ConfigTextStore config;

    @BeforeEach
    void seed() {
        // Dropping the room first means each test starts from the same three rows, whatever
        // earlier tests left behind.
        dropRoom(ROOM);
        UUID user = userId(USER);
        room(ROOM, "Room", user);
        // Owner role on the whole room (NO_FOLDER) for the user who makes the requests.
        role(ROOM, NO_FOLDER, user, "OWNER");
        registration(user, REGISTERED, "a.txt", "INTENDED_FOR_SHARING", "NOT_REVIEWED", 0);
        registration(user, UPLOADED, "b.txt", "UPLOADED", "INTENDED_FOR_REVIEW", 0);
        registration(user, STALE, "old.txt", "INTENDED_FOR_SHARING", "NOT_REVIEWED", 3);
    }

    /**
     * Inserts a file row with size and content size 5, parented directly to the room, whose
     * intended-for-sharing time lies daysAgo days back. The version-set id swaps the leading 7222
     * of the file id for 7333, so 72222222-2222-2222-2222-222222222201 gets
     * 73332222-2222-2222-2222-222222222201.
     */
    private void registration(UUID user, String id, String name, String state, String review, int daysAgo) {
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED,"
            + " FILEVERSION, FILEVERSIONSETID, INTENDEDFORSHARINGAT, LASTMODIFIEDBY, name, PARENTID, REVIEWRESULT, sharer,"
            + " size, state, UPLOADSOURCE, UPLOADEDAT) VALUES (?, 5, ?, now(6), 1, ?, now(6) - INTERVAL ? DAY,"
            + " ?, ?, ?, ?, ?, 5, ?, 'UPLOAD', now(6))", bytes(ROOM), bytes(id), bytes(id.replace("7222", "7333")), daysAgo,
            bytes(user), name, bytes(ROOM), review, bytes(user), state);
    }

    /**
     * Lists every file of the room as "name state reviewresult", sorted by name; after seeding,
     * for example, b.txt shows as "b.txt UPLOADED INTENDED_FOR_REVIEW".
     */
    private List<String> states() {
        return jdbc.queryForList("SELECT concat(name, ' ', state, ' ', REVIEWRESULT) FROM FILEDATABASEENTITY"
            + " WHERE CONTAININGDATAROOM = unhex(?) ORDER BY name", String.class, ROOM);
    }

    /**
     * Sends a registration mutation and checks only that the first GraphQL error ends with the
     * expected code, so any message prefix is accepted.
     */
    private void registerAnswers(String mutation, String parent, String name, long size, String error) {
        graphQl(USER, "mutation($i: RegisterFileInput!) { " + mutation + "(input: $i) { fileId } }",
            Map.of("i", Map.of("parentId", parent, "name", name, "contentSize", size, "fileSystemLastModified", 1)))
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertThat(String.valueOf(m)).endsWith(error));
    }

    @Test
    void registrationsCheckTheirInputThenEndAtTheLicence() {
        // Both mutation versions must apply the same checks with the same codes.
        for (String mutation : List.of("registerFile", "registerFileV2")) {
            // Valid input reaches the authorisation check and is refused there; each of the next
            // three lines breaks one input, so that input's own error is reported instead.
            registerAnswers(mutation, PARENT, "c.txt", 5, "user.is.not.authorized.to.register.file");
            registerAnswers(mutation, PARENT, " ", 5, "file.name.is.not.valid");
            registerAnswers(mutation, PARENT, "c.txt", -5, "could.not.register.file.with.this.size");
            registerAnswers(mutation, "71111111-1111-1111-1111-111111111199", "c.txt", 5, "parent.does.not.exist");
        }
    }

    @Test
    void namesMatchingTheFileNamePolicyAreRefusedBeforeTheLicence() {
        // The two patterns apply only while this test runs; the finally block removes them.
        config.write(FilenamePolicyChecker.FILE_NAME_PATTERNS.getKey(), ".*\\.exe, .*\\.bat");
        try {
            // Setup.EXE is refused by .*\.exe despite its upper case, while run.bat.txt does not
            // match .*\.bat as a whole name and goes on to the authorisation refusal.
            registerAnswers("registerFileV2", PARENT, "Setup.EXE", 5, "file.name.is.blacklisted");
            registerAnswers("registerFileV2", PARENT, "run.bat.txt", 5, "user.is.not.authorized.to.register.file");
        } finally {
            config.removeValue(FilenamePolicyChecker.FILE_NAME_PATTERNS.getKey());
        }
    }

    @Test
    void shareFilesChecksNamesThenEndsAtTheLicence() {
        // The parent id is spliced into the query text, while the name is passed as a variable.
        String mutation = "mutation($n: String!) { shareFiles(files: [{name: $n, size: 5, fileSystemLastModified: 1}],"
            + " parentId: \"" + PARENT + "\") { id } }";
        graphQl(USER, mutation, Map.of("n", "c.txt")).expectBody().jsonPath("$.errors[0].message")
            .value(m -> assertThat(String.valueOf(m)).endsWith("user.is.not.authorized.to.share.file"));
        // An empty name is refused with the name shown as [blank], instead of reaching the
        // authorisation refusal.
        graphQl(USER, mutation, Map.of("n", "")).expectBody().jsonPath("$.errors[0].message")
            .value(m -> assertThat(String.valueOf(m)).endsWith("could.not.share.file.with.this.name [name: [blank]]"));
    }

    /**
     * Initiates an upload for the file id with a two-day permit and sends the five bytes of
     * "hello" as part 1, matching the size of 5 given at initiation. It then completes the upload
     * and compares the response with json, which WebTestClient matches leniently.
     */
    private void completeAnswers(String fileId, String json) {
        StoredFileId id = StoredFileId.from(UUID.fromString(fileId));
        String permit = storage.initiateUpload(id, OwningContext.SECUROOMS, FileSize.from(5).get(), Duration.ofDays(2))
            .get().permit().token();
        as(USER).put().uri(StorageApiPaths.uploadPartPath(id) + "?partNumber=1")
            .header(StorageController.PERMIT_HEADER, permit).body("hello".getBytes()).exchange().expectStatus().isOk();
        as(USER).post().uri(StorageApiPaths.completeUploadPath(id)).header(StorageController.PERMIT_HEADER, permit)
            .exchange().expectBody().json(json);
    }

    @Test
    void completedUploadsAreClaimedByTheirRegistration() {
        // Removes upload rows whose hex id begins with 7222, the prefix of the seeded file ids,
        // before new uploads are initiated for those ids.
        jdbc.update("DELETE FROM STORAGEUPLOAD WHERE hex(id) LIKE '7222%'");
        // UPLOADED has a registration, so its upload is claimed; an id with no registration
        // answers FILE_DOES_NOT_EXIST.
        completeAnswers(UPLOADED, "{\"result\": \"CLAIMED\"}");
        completeAnswers("72222222-2222-2222-2222-222222222299", "{\"reason\": \"FILE_DOES_NOT_EXIST\"}");
        // The sharer's right to share is checked again, which the licence refuses: the registration is removed.
        completeAnswers(REGISTERED, "{\"reason\": \"USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE\"}");
        // Two rows, b.txt and old.txt, are left.
        assertThat(states()).noneMatch(file -> file.startsWith("a.txt")).hasSize(2);
    }

    @Test
    void staleRegistrationsAreDeleted() {
        // old.txt was intended for sharing three days ago and is removed, while a.txt, registered
        // just now, keeps its state.
        jobs.deleteStaleFileRegistrations();
        assertThat(states()).noneMatch(file -> file.startsWith("old.txt")).contains("a.txt INTENDED_FOR_SHARING NOT_REVIEWED");
    }

    @Test
    void uploadedFilesAreReviewedAndMadeAccessible() {
        // The review job moves b.txt from UPLOADED to ACCESSIBLE and records
        // REVIEW_SKIPPED_PROVIDERS_OFF as its review result.
        jobs.reviewUploadedFiles();
        assertThat(states()).contains("b.txt ACCESSIBLE REVIEW_SKIPPED_PROVIDERS_OFF");
    }
}
