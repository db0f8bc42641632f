package com.dravanix.e2ee;

import static com.dravanix.util.NativeQueryUtil.asBytes;
import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserService;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForFileRequested;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForUserRequested;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetaData;
import com.dravanix.e2ee.domain.files.model.FindMissingKeysForUser;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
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

    private static final String REGISTER = "mutation($f: ID!, $k: [UserFileEncryptionKeyInput!]!) "
        + "{ registerUserFileEncryptionKeysOnly(fileId: $f, userFileEncryptionKeys: $k) { userId publicKey } }";

    @Autowired UserFileEncryptedKeys keys;
    @Autowired FindMissingKeysForUser findMissingKeysForUser;
    @Autowired MissingKeys missingKeys;
    @Autowired DomainEventPublisher publisher;
    @Autowired SecutransferUsers users;
    @Autowired CheckIfKeysMissingForUserService check;

    private String body(String email, String query, Map<String, Object> variables) {
        return graphQl(email, query, variables).expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void registeringKeysIsRefusedForAFileTheUserMayNotShareAndChecksTheKeys() {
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
        assertThat(body(USER, "query($p: ID!) { listKeyRecipientsForParent(parentId: $p) { id } }",
            Map.of("p", UUID.randomUUID().toString()))).contains("Invalid parentId");
    }

    @Test
    void missingKeysAreTheActingUsersKeysOfFilesTheOtherUserLacks() {
        SecutransferUser actor = user(USER);
        SecutransferUserId other = user(ADMIN).getId();
        FileId first = FileId.from(UUID.randomUUID());
        FileId second = FileId.from(UUID.randomUUID());
        keys.saveAll(List.of(key(actor.getId(), first, "k1"), key(actor.getId(), second, "k2"), key(other, first, "o1")));

        assertThat(findMissingKeysForUser.resolve(actor, other, Set.of(first, second))).containsExactly(key(actor.getId(), second, "k2"));
    }

    @Test
    void deletionRequestsDeleteTheKeysOfAFileOrOfAUser() {
        SecutransferUserId actor = user(USER).getId();
        SecutransferUserId other = user(ADMIN).getId();
        FileId file = FileId.from(UUID.randomUUID());
        keys.saveAll(List.of(key(actor, file, "k1"), key(other, file, "o1")));

        publisher.publish(DeletionOfUserFileEncryptedKeysForUserRequested.now(other, Set.of(file)));
        assertThat(keys.findAllBy(other, Set.of(file))).isEmpty();
        assertThat(keys.findAllBy(actor, Set.of(file))).hasSize(1);

        publisher.publish(DeletionOfUserFileEncryptedKeysForFileRequested.now(file.getId()));
        assertThat(keys.findAllBy(actor, Set.of(file))).isEmpty();
    }

    @Test
    void aUserMissesKeysInADataroomUntilHeHoldsOneForEveryAccessibleFile() {
        UUID dataroom = UUID.randomUUID();
        SecutransferUserId holder = user(USER).getId();
        FileId first = file(dataroom, "ACCESSIBLE");
        FileId second = file(dataroom, "SHARED");
        file(dataroom, "INTENDED_FOR_SHARING");
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDON, TOSECUTRANSFERUSERID, FORDATAROOMID)"
            + " VALUES ('VIEWER', NOW(6), ?, ?)",
            asBytes(holder.getId()), asBytes(dataroom));
        keys.saveAll(List.of(key(holder, first, "k1")));

        assertThat(missingKeys.findMissingKeysForUsers(Set.of(dataroom), Set.of(holder.getId())))
            .singleElement().satisfies(info -> assertThat(info.isMissing()).isTrue());
        keys.saveAll(List.of(key(holder, second, "k2")));
        assertThat(missingKeys.findMissingKeysForUsers(Set.of(dataroom), Set.of(holder.getId()))).isEmpty();
    }

    @Test
    void keyChecksCountOnlyUsersWithASecuPass() {
        UUID dataroom = UUID.randomUUID();
        SecutransferUserId holder = user(USER).getId();
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (DATAROOMID, ENCRYPTED, name, STATE, DELETIONPERIOD, CREATEDAT, "
            + "CREATEDBYSECUTRANSFERUSERID) VALUES (?, 1, 'Keys', 'AVAILABLE', 30, NOW(6), ?)", asBytes(dataroom), asBytes(holder.getId()));
        FileId file = file(dataroom, "ACCESSIBLE");
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDON, TOSECUTRANSFERUSERID, FORDATAROOMID,"
            + " FORFOLDERID) VALUES ('VIEWER', NOW(6), ?, ?, ?)",
            asBytes(holder.getId()), asBytes(dataroom), asBytes(new UUID(0, 0)));
        jdbc.update("DELETE FROM SECUPASS WHERE USERUUID = ?", (Object) asBytes(holder.getId()));
        var page = Pageable.ofSize(10);

        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isTrue();
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).isEmpty();
        jdbc.update("INSERT INTO SECUPASS (ID, USERUUID, PUBLICKEY) VALUES (?, ?, 'pk')", asBytes(UUID.randomUUID()), asBytes(holder.getId()));
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).containsExactly(holder);
        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isTrue();
        keys.saveAll(List.of(key(holder, file, "k")));
        assertThat(missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(file, page)).isEmpty();
        assertThat(check.checkForUserInDataroom(dataroom.toString(), holder.getId().toString(), false).get()).isFalse();
        assertThat(check.checkForUserInDataroom("no-id", holder.getId().toString(), false).getLeft().getReason())
            .isEqualTo(FilesErrorCode.DATAROOM_ID_IS_NOT_VALID);
    }

    @Test
    void anAssignedRoleShowsTheKeysItsUserMisses() {
        UUID dataroom = UUID.randomUUID();
        UUID role = UUID.randomUUID();
        SecutransferUserId owner = user(USER).getId();
        SecutransferUserId other = user(ADMIN).getId();
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (DATAROOMID, ENCRYPTED, name, STATE, DELETIONPERIOD, CREATEDAT, "
            + "CREATEDBYSECUTRANSFERUSERID) VALUES (?, 1, 'Keys', 'AVAILABLE', 30, NOW(6), ?)", asBytes(dataroom), asBytes(owner.getId()));
        FileId file = file(dataroom, "ACCESSIBLE");
        for (var r : List.of(List.of(UUID.randomUUID(), owner, "OWNER"), List.of(role, other, "VIEWER"))) {
            jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDACCESSROLEID, ASSIGNEDBYSECUTRANSFERUSERID,"
                + " ASSIGNEDON, FORDATAROOMID, FORFOLDERID, TOSECUTRANSFERUSERID) VALUES (?, ?, ?, NOW(6), ?, ?, ?)", r.get(2),
                asBytes((UUID) r.get(0)), asBytes(owner.getId()), asBytes(dataroom), asBytes(new UUID(0, 0)),
                asBytes(((SecutransferUserId) r.get(1)).getId()));
        }
        jdbc.update("DELETE FROM SECUPASS WHERE USERUUID = ?", (Object) asBytes(other.getId()));
        jdbc.update("INSERT INTO SECUPASS (ID, USERUUID, PUBLICKEY) VALUES (?, ?, 'pk')", asBytes(UUID.randomUUID()), asBytes(other.getId()));
        keys.saveAll(List.of(key(owner, file, "k1")));

        graphQl(USER, "query($id: ID!) { assignedAccessRole(id: $id) { isUserFileEncryptedKeyMissing "
            + "missingUserFileEncryptedKeys(first: 5) { edges { node { fileId encryptedFileKey } } } } }", Map.of("id", role.toString()))
            .expectBody()
            .jsonPath("$.data.assignedAccessRole.isUserFileEncryptedKeyMissing").isEqualTo(true)
            .jsonPath("$.data.assignedAccessRole.missingUserFileEncryptedKeys.edges[0].node.encryptedFileKey").isEqualTo("k1");
    }

    private SecutransferUser user(String email) {
        return users.findBy(SecutransferUserEmail.from(email).get()).orElseThrow();
    }

    private static UserFileEncryptedKey key(SecutransferUserId userId, FileId fileId, String key) {
        return new UserFileEncryptedKey(userId, FileEncryptionMetaData.from(fileId), key);
    }

    private FileId file(UUID dataroom, String state) {
        UUID fileId = UUID.randomUUID();
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, FILEID, size, state) VALUES (?, ?, 1, ?)",
            asBytes(dataroom), asBytes(fileId), state);
        return FileId.from(fileId);
    }
}
