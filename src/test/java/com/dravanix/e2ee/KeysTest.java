/*
 * Integration tests for end-to-end file keys: registering keys over GraphQL, finding which keys a
 * user lacks, and checking whether a user in a dataroom misses any. Rows for datarooms, files,
 * roles and SecuPass public keys are written straight to the database, partly through the helpers
 * at the end. Key rows go through the UserFileEncryptedKeys repository. Each test uses random
 * dataroom and file ids, so its rows do not collide with those of other tests. The assertions
 * compare the repository and service answers, or the raw GraphQL response body, before and after a
 * key or public key is added.
 */
package com.dravanix.e2ee;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserService;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.FindMissingKeysForUser;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

class KeysTest extends IntegrationTest {

    /**
     * Registers encrypted file keys for a file and returns their recipients; the tests only look
     * for error codes in its answer.
     */
    private static final String REGISTER = "mutation($f: ID!, $k: [UserFileEncryptionKeyInput!]!) "
        + "{ registerUserFileEncryptionKeysOnly(fileId: $f, userFileEncryptionKeys: $k) { userId publicKey } }";

    @Autowired UserFileEncryptedKeys keys;
    /**
     * findMissingKeysForUser resolves the keys an acting user holds and another user lacks;
     * missingKeys answers per dataroom and per file; check answers for one user in one dataroom.
     */
    @Autowired FindMissingKeysForUser findMissingKeysForUser;
    @Autowired MissingKeys missingKeys;
    @Autowired SecutransferUsers users;
    @Autowired CheckIfKeysMissingForUserService check;

    /**
     * Returns the whole response body as a string, so a test can look for an error code wherever
     * it appears.
     */
    private String body(String email, String query, Map<String, Object> variables) {
        return graphQl(email, query, variables).expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void registeringKeysIsRefusedForAFileTheUserMayNotShareAndChecksTheKeys() {
        // With a real user id and a random file id the request fails on authorisation, while a
        // user id that is not a UUID, or two keys for the same user, fail key validation instead.
        String userId = user(USER).getId().getId().toString();
        String fileId = UUID.randomUUID().toString();
        assertThat(body(USER, REGISTER, Map.of("f", fileId, "k", List.of(Map.of("userId", userId, "encryptedFileKey", "a2V5")))))
            .contains("USER_IS_NOT_AUTHORIZED_TO_REGISTER_USER_FILE_ENCRYPTION_KEYS");
        assertThat(body(USER, REGISTER, Map.of("f", fileId, "k", List.of(Map.of("userId", "no-id", "encryptedFileKey", "a2V5")))))
            .contains("USER_FILE_ENCRYPTION_KEYS_INVALID");
        assertThat(body(USER, REGISTER, Map.of("f", fileId, "k", List.of(Map.of("userId", userId, "encryptedFileKey", "a"),
            Map.of("userId", userId, "encryptedFileKey", "b"))))).contains("USER_FILE_ENCRYPTION_KEYS_INVALID");
    }

    @Test
    void listingKeyRecipientsOfAnUnknownParentFails() {
        // A random parent id matches nothing, so the query answers with "Invalid parentId".
        assertThat(body(USER, "query($p: ID!) { listKeyRecipientsForParent(parentId: $p) { id } }",
            Map.of("p", UUID.randomUUID().toString()))).contains("Invalid parentId");
    }

    @Test
    void missingKeysAreTheActingUsersKeysOfFilesTheOtherUserLacks() {
        SecutransferUser actor = user(USER);
        SecutransferUserId other = user(ADMIN).getId();
        FileId first = FileId.from(UUID.randomUUID());
        FileId second = FileId.from(UUID.randomUUID());
        // The actor holds keys for both files; the other user holds a key for first only.
        keys.saveAll(List.of(key(actor.getId(), first, "k1"), key(actor.getId(), second, "k2"), key(other, first, "o1")));

        // The result is the actor's own key for second, the file the other user lacks, and nothing
        // for first.
        assertThat(findMissingKeysForUser.resolve(actor, other, Set.of(first, second))).containsExactly(key(actor.getId(), second, "k2"));
    }

    @Test
    void aUserMissesKeysInADataroomUntilHeHoldsOneForEveryAccessibleFile() {
        UUID dataroom = UUID.randomUUID();
        SecutransferUserId holder = user(USER).getId();
        // ACCESSIBLE and SHARED files count towards missing keys, but the INTENDED_FOR_SHARING one
        // does not: holding keys for the first two alone empties the result below.
        FileId first = file(dataroom, "ACCESSIBLE");
        FileId second = file(dataroom, "SHARED");
        file(dataroom, "INTENDED_FOR_SHARING");
        // The viewer role is inserted directly and covers the whole dataroom.
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDON, TOSECUTRANSFERUSERID, FORDATAROOMID)"
            + " VALUES ('VIEWER', NOW(6), ?, ?)",
            bytes(holder.getId()), bytes(dataroom));
        keys.saveAll(List.of(key(holder, first, "k1")));

        // While the key for second is absent, the holder gets one entry marked missing; once it is
        // added, the holder drops out of the result entirely.
        assertThat(missingKeys.findMissingKeysForUsers(Set.of(dataroom), Set.of(holder.getId())))
            .singleElement().satisfies(info -> assertThat(info.isMissing()).isTrue());
        keys.saveAll(List.of(key(holder, second, "k2")));
        assertThat(missingKeys.findMissingKeysForUsers(Set.of(dataroom), Set.of(holder.getId()))).isEmpty();
    }

    @Test
    void keyChecksCountOnlyUsersWithASecuPass() {
        UUID dataroom = UUID.randomUUID();
        SecutransferUserId holder = user(USER).getId();
        // An encrypted dataroom in which the holder is only a viewer, with one accessible file.
        encryptedRoom(dataroom, holder);
        FileId file = file(dataroom, "ACCESSIBLE");
        role(dataroom, NO_FOLDER, holder.getId(), "VIEWER");
        // Deleting the holder's SecuPass leaves them without a public key.
        jdbc.update("DELETE FROM SECUPASS WHERE USERUUID = ?", (Object) bytes(holder.getId()));
        var page = Pageable.ofSize(10);

        // Without a SecuPass, the per-user check still reports missing keys while the per-file
        // lookup leaves the holder out. After a SecuPass is added both report the holder, and
        // after the key is saved both report nothing missing.
        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isTrue();
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).isEmpty();
        jdbc.update("INSERT INTO SECUPASS (ID, USERUUID, PUBLICKEY) VALUES (?, ?, 'pk')", bytes(UUID.randomUUID()), bytes(holder.getId()));
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).containsExactly(holder);
        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isTrue();
        keys.saveAll(List.of(key(holder, file, "k")));
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).isEmpty();
        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isFalse();
        // A dataroom id that is not a UUID gives a Left carrying DATAROOM_ID_IS_NOT_VALID instead
        // of a result.
        assertThat(check.checkForUserInDataroom("no-id", holder.getId().toString(), false).getLeft().getReason())
            .isEqualTo(FilesErrorCode.DATAROOM_ID_IS_NOT_VALID);
    }

    @Test
    void anAssignedRoleShowsTheKeysItsUserMisses() {
        UUID dataroom = UUID.randomUUID();
        SecutransferUserId owner = user(USER).getId();
        SecutransferUserId other = user(ADMIN).getId();
        encryptedRoom(dataroom, owner);
        FileId file = file(dataroom, "ACCESSIBLE");
        role(dataroom, NO_FOLDER, owner.getId(), "OWNER");
        // The other user's role id is the one the GraphQL query looks up.
        UUID role = role(dataroom, NO_FOLDER, other.getId(), "VIEWER");
        jdbc.update("DELETE FROM SECUPASS WHERE USERUUID = ?", (Object) bytes(other.getId()));
        // The other user's SecuPass is replaced by a fresh one with a public key, as the per-file
        // lookup above needed before it counted a user.
        jdbc.update("INSERT INTO SECUPASS (ID, USERUUID, PUBLICKEY) VALUES (?, ?, 'pk')", bytes(UUID.randomUUID()), bytes(other.getId()));
        // Only the owner holds a key, so the other user lacks one for the file.
        keys.saveAll(List.of(key(owner, file, "k1")));

        // Queried as the owner, the role reports a missing key and lists the owner's own key k1
        // for the file, in the same way that findMissingKeysForUser answers for an acting user.
        graphQl(USER, "query($id: ID!) { assignedAccessRole(id: $id) { isUserFileEncryptedKeyMissing "
            + "missingUserFileEncryptedKeys(first: 5) { edges { node { fileId encryptedFileKey } } } } }", Map.of("id", role.toString()))
            .expectBody()
            .jsonPath("$.data.assignedAccessRole.isUserFileEncryptedKeyMissing").isEqualTo(true)
            .jsonPath("$.data.assignedAccessRole.missingUserFileEncryptedKeys.edges[0].node.encryptedFileKey").isEqualTo("k1");
    }

    /**
     * Looks up a test account by e-mail and fails the test if the account does not exist.
     */
    private SecutransferUser user(String email) {
        return users.findBy(SecutransferUserEmail.from(email).get()).orElseThrow();
    }

    /** An encrypted dataroom with a deletion period. */
    private void encryptedRoom(UUID dataroom, SecutransferUserId creator) {
        room(dataroom, "Keys", creator.getId());
        // Sets the flags on the row created by room(): ENCRYPTED = 1 and DELETIONPERIOD = 30.
        jdbc.update("UPDATE DATAROOMDATABASEENTITY SET ENCRYPTED = 1, DELETIONPERIOD = 30 WHERE DATAROOMID = ?", bytes(dataroom));
    }

    /**
     * Inserts a minimal file row with only the dataroom, the id, size 1 and the given state, and
     * returns its id.
     */
    private FileId file(UUID dataroom, String state) {
        UUID fileId = UUID.randomUUID();
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, FILEID, size, state) VALUES (?, ?, 1, ?)",
            bytes(dataroom), bytes(fileId), state);
        return FileId.from(fileId);
    }
}
