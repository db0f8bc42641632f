package com.dravanix.dataroom.file;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** File read side over GraphQL and the file listeners reached through the program's events: a dataroom with two files, the user as its owner. */
class FileReadTest extends IntegrationTest {

    static final String ROOM = "51111111111111111111111111111111";
    static final String FILE = "52222222-2222-2222-2222-222222222201";

    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void seed() {
        jdbc.update("DELETE FROM FILEDATABASEENTITY WHERE CONTAININGDATAROOM = unhex(?)", ROOM);
        jdbc.update("DELETE FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = unhex(?)", ROOM);
        jdbc.update("DELETE FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE FORDATAROOMID = unhex(?)", ROOM);
        String user = jdbc.queryForObject("SELECT hex(id) FROM USERS_USER WHERE email = ?", String.class, USER);
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED,"
            + " name, STATE) VALUES (now(6), unhex(?), unhex(?), 0, 'Room', 'AVAILABLE')", user, ROOM);
        for (String[] f : new String[][] {{"01", "report.pdf"}, {"02", "notes.txt"}}) {
            jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED,"
                + " FILEVERSION, FILEVERSIONSETID, INTENDEDFORSHARINGAT, LASTMODIFIEDBY, MADEACCESSIBLEAT, name, PARENTID,"
                + " REVIEWRESULT, SHAREDAT, sharer, size, state, UPLOADSOURCE, UPLOADEDAT) VALUES (unhex(?), 10,"
                + " unhex(?), now(6), 1, unhex(?), now(6), unhex(?), now(6), ?, unhex(?), 'NO_VIRUS_DETECTED', now(6),"
                + " unhex(?), 10, 'ACCESSIBLE', 'UPLOAD', now(6))",
                ROOM, FILE.replace("-", "").substring(0, 30) + f[0], "533333333333333333333333333333" + f[0], user, f[1],
                ROOM, user);
        }
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDACCESSROLEID,"
            + " ASSIGNEDBYSECUTRANSFERUSERID, ASSIGNEDON, FORDATAROOMID, FORFOLDERID, TOSECUTRANSFERUSERID) VALUES ('OWNER',"
            + " unhex('54444444444444444444444444444401'), unhex(?), now(6), unhex(?), unhex(repeat('0', 32)), unhex(?))",
            user, ROOM, user);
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
        graphQl(USER, "{ fileV2(id: \"52222222-2222-2222-2222-222222222299\") { id } }", Map.of())
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertContains(m, "selected.files.do.not.exist"));
        graphQl(ADMIN, "{ fileV2(id: \"" + FILE + "\") { id } }", Map.of())
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertContains(m, "user.has.no.access.to.file"));
    }

    @Test
    void collidingFileNamesEndsAtTheParentAccessCheck() {
        graphQl(USER, "{ collidingFileNames(parentId: \"51111111-1111-1111-1111-111111111111\","
            + " fileNames: [\"report.pdf\", \"new.doc\"]) }", Map.of())
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertContains(m, "invalid.parent.id"));
    }

    @Test
    void setFileStatusChecksItsInputThenEndsAtTheLicence() {
        String mutation = "mutation($s: FileStatusInput!) { setFileStatus(fileId: \"" + FILE + "\", status: $s) { status } }";
        graphQl(USER, mutation, Map.of("s", Map.of("status", "DONE")))
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertContains(m, "user-is-not-authorised"));
        graphQl(USER, mutation, Map.of("s", Map.of()))
            .expectBody().jsonPath("$.errors[0].message").value(m -> assertContains(m, "[status: [blank]]"));
        graphQl(USER, "mutation { setFileStatus(fileId: \"bad\", status: {status: DONE}) { status } }", Map.of())
            .expectBody().jsonPath("$.errors[0].extensions.classification").isEqualTo("ValidationError");
    }

    @Autowired
    DomainEventPublisher publisher;

    @Test
    void filesOfADeletedDataroomAreDeletedOnlyOnceItIsGone() throws Exception {
        publishDataroomDeleted();
        Thread.sleep(1000);
        assertThat(accessibleFiles()).isEqualTo(2);

        jdbc.update("DELETE FROM DATAROOMDATABASEENTITY WHERE DATAROOMID = unhex(?)", ROOM);
        publishDataroomDeleted();
        for (int i = 0; i < 50 && accessibleFiles() > 0; i++) {
            Thread.sleep(200);
        }
        assertThat(accessibleFiles()).isZero();
    }

    private void publishDataroomDeleted() {
        UUID room = UUID.fromString(ROOM.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
        publisher.publish(DataroomDeleted.now(UniformPreciseTime.now(), DataroomId.from(room),
            FileSystemCompatibleName.from("Room").get(), SecutransferUserId.from(UUID.randomUUID())));
    }

    private int accessibleFiles() {
        return jdbc.queryForObject("SELECT count(*) FROM FILEDATABASEENTITY WHERE CONTAININGDATAROOM = unhex(?)"
            + " AND state = 'ACCESSIBLE'", Integer.class, ROOM);
    }

    private static void assertContains(Object message, String part) {
        assertThat(String.valueOf(message)).contains(part);
    }
}
