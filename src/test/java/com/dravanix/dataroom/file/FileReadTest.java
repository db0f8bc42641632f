package com.dravanix.dataroom.file;

import com.dravanix.IntegrationTest;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** File read side over GraphQL: a dataroom with two files, the user as its owner. */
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

    private static void assertContains(Object message, String part) {
        org.assertj.core.api.Assertions.assertThat(String.valueOf(message)).contains(part);
    }
}
