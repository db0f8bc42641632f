package com.dravanix.dataroom.access;

import static org.assertj.core.api.Assertions.assertThat;

import static com.dravanix.util.NativeQueryUtil.asBytes;
import static com.dravanix.util.NativeQueryUtil.asUuid;

import com.dravanix.IntegrationTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Access roles read over /graphql. The licence stand-in licenses nothing: listing others' roles ends at
 * the refusal, allowed actions and licence flags are empty or false. Rooms, folder and roles are written
 * into the tables.
 */
class AccessRolesReadTest extends IntegrationTest {

    private static final UUID NO_FOLDER = new UUID(0, 0);

    @Autowired
    JdbcTemplate jdbc;

    UUID room = UUID.randomUUID();
    UUID folder = UUID.randomUUID();
    UUID ownerRole = UUID.randomUUID();
    UUID viewerRole = UUID.randomUUID();
    UUID file = UUID.randomUUID();

    @BeforeEach
    void roomWithTwoUsers() {
        UUID user = userId(USER);
        jdbc.update("INSERT INTO DATAROOMDATABASEENTITY (CREATEDAT, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, ENCRYPTED, name,"
            + " STATE) VALUES (NOW(6), ?, ?, 0, ?, 'AVAILABLE')", asBytes(user), asBytes(room), "Room " + room);
        jdbc.update("INSERT INTO FOLDERDATABASEENTITY (CREATEDATE, CREATEDBYSECUTRANSFERUSERID, DATAROOMID, FOLDERID,"
            + " LASTMODIFIED, name, PARENTID, STATUS) VALUES (NOW(6), ?, ?, ?, NOW(6), 'Docs', ?, 'AVAILABLE')",
            asBytes(user), asBytes(room), asBytes(folder), asBytes(room));
        jdbc.update("INSERT INTO FILEDATABASEENTITY (CONTAININGDATAROOM, CONTENTSIZE, FILEID, FILESYSTEMLASTMODIFIED, FILEVERSION,"
            + " FILEVERSIONSETID, INTENDEDFORSHARINGAT, LASTMODIFIEDBY, MADEACCESSIBLEAT, name, PARENTID, REVIEWRESULT, SHAREDAT,"
            + " sharer, size, state, UPLOADSOURCE, UPLOADEDAT) VALUES (?, 5, ?, NOW(6), 1, ?, NOW(6), ?, NOW(6), 'a.txt', ?,"
            + " 'NO_VIRUS_DETECTED', NOW(6), ?, 5, 'ACCESSIBLE', 'UPLOAD', NOW(6))", asBytes(room), asBytes(file),
            asBytes(UUID.randomUUID()), asBytes(user), asBytes(folder), asBytes(user));
        role(ownerRole, user, "OWNER", NO_FOLDER);
        role(viewerRole, userId(ADMIN), "VIEWER", NO_FOLDER);
        role(UUID.randomUUID(), userId(ADMIN), "EDITOR", folder);
    }

    @Test
    void listsTheAvailableRolesInOrder() {
        graphQl(USER, "{ listAvailableAccessRoles { __typename accessRoleName ... on AvailableAccessRole { order } } }", Map.of())
            .expectBody()
            .jsonPath("$.data.listAvailableAccessRoles[*].accessRoleName").isEqualTo(List.of("OWNER", "EDITOR", "VIEWER", "PREVIEWER"))
            .jsonPath("$.data.listAvailableAccessRoles[3].order").isEqualTo(3)
            .jsonPath("$.data.listAvailableAccessRoles[0].__typename").isEqualTo("AvailableAccessRole");
    }

    @Test
    void readsOneAssignedRoleAndRefusesAnUnknownId() {
        graphQl(USER, "query($id: ID!) { assignedAccessRole(id: $id) { accessRoleName forDataroom authorizedUser { email } } }",
            Map.of("id", viewerRole.toString())).expectBody()
            .jsonPath("$.data.assignedAccessRole.accessRoleName").isEqualTo("VIEWER")
            .jsonPath("$.data.assignedAccessRole.authorizedUser.email").isEqualTo(ADMIN);
        expectError(USER, "{ assignedAccessRole(id: \"" + UUID.randomUUID() + "\") { id } }", "assigned.access.role.not.found");
    }

    @Test
    void listingTheRolesOfATargetEndsAtTheLicenceAfterItsOwnChecks() {
        expectError(USER, "{ listAccessRolesAssignedForDataroomV2(dataroomId: \"" + room + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "{ listAccessRolesAssignedForFolderV2(folderId: \"" + folder + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "{ listAccessRolesAssignedForFolder(folderId: \"" + folder + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "{ listAccessRolesAssignedForFileV2(fileId: \"" + UUID.randomUUID() + "\") { id } }", "file.does.not.exist");
        expectError(USER, "{ listAccessRolesAssignedForFileV2(fileId: \"" + file + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "{ listAccessRolesAssignedForFile(fileId: \"" + file + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(ADMIN, "{ listAccessRolesAssignedForDataroomV2(dataroomId: \"" + UUID.randomUUID() + "\") { id } }",
            "user.has.no.access.to.dataroom");
        expectError(USER, "{ listAccessRolesAssignedForDataroom(dataroomId: \"bad\") { id } }", "dataroom.id.is.not.valid");
        expectError(USER, "{ listAccessRolesAssignedForFile(fileId: \"bad\") { id } }", "file.id.is.not.valid");
    }

    @Test
    void dataroomAndFolderShowOwnRolesButNotOthersWithoutLicence() {
        graphQl(ADMIN, "query($d: String!, $f: String!) { dataroom(dataroomId: $d) { accessRolesAssignedV2 { id }"
            + " accessRolesAssigned { id } accessRolesAssignedToMeV2 { accessRoleName forFolder }"
            + " actionsAllowedByAccessRolesAssignedToMe { allowedActionsForWhichIAmLicensed { actionName } } }"
            + " folder(id: $f) { accessRolesAssignedV2 { id } accessRolesAssigned { id } } }",
            Map.of("d", room.toString(), "f", folder.toString())).expectBody()
            .jsonPath("$.data.dataroom.accessRolesAssignedToMeV2.length()").isEqualTo(2)
            .jsonPath("$.data.dataroom.accessRolesAssignedToMeV2[?(@.forFolder == '" + folder + "')].accessRoleName")
            .isEqualTo(List.of("EDITOR"))
            .jsonPath("$.data.dataroom.accessRolesAssignedV2").isEmpty()
            .jsonPath("$.data.dataroom.accessRolesAssigned").isEmpty()
            .jsonPath("$.data.dataroom.actionsAllowedByAccessRolesAssignedToMe.allowedActionsForWhichIAmLicensed").isEmpty()
            .jsonPath("$.data.folder.accessRolesAssignedV2").isEmpty()
            .jsonPath("$.data.folder.accessRolesAssigned").isEmpty();
    }

    /**
     * The loaders put into the licensed list the actions a role permits and the licence grants
     * (AssignedAccessRole.isActionAuthorized checks both) and leave the not-licensed list empty:
     * nothing outside the role model can ask for a role's permission without the licence. A role
     * holder gets both lists, empty, on the dataroom, folder, file and either kind of parent.
     */
    @Test
    void aRoleHolderGetsNoAllowedActionsWithoutLicenceOnRoomItemsAndParents() {
        String actions = " actionsAllowedByAccessRolesAssignedToMe { allowedActionsForWhichIAmLicensed { actionName }"
            + " allowedActionsForWhichIAmNotLicensed { actionName } }";
        String onParent = actions.replace("actionsAllowedByAccessRolesAssignedToMe", "actionsAllowedOnParent");
        Map<String, Object> none = Map.of("allowedActionsForWhichIAmLicensed", List.of(), "allowedActionsForWhichIAmNotLicensed", List.of());
        graphQl(USER, "query($d: String!, $r: UUID!, $f: UUID!, $a: UUID!) { dataroom(dataroomId: $d) {" + actions + " }"
            + " folder: dataroomContentItemV2(id: $f) {" + actions + " } file: dataroomContentItemV2(id: $a) {" + actions + " }"
            + " room: listContentFromDataroomOnWhichIHaveAccessV2(parentId: $r) {" + onParent + " }"
            + " inFolder: listContentFromDataroomOnWhichIHaveAccessV2(parentId: $f) {" + onParent + " } }",
            Map.of("d", room.toString(), "r", room.toString(), "f", folder.toString(), "a", file.toString())).expectBody()
            .jsonPath("$.data.dataroom.actionsAllowedByAccessRolesAssignedToMe").isEqualTo(none)
            .jsonPath("$.data.folder.actionsAllowedByAccessRolesAssignedToMe").isEqualTo(none)
            .jsonPath("$.data.file.actionsAllowedByAccessRolesAssignedToMe").isEqualTo(none)
            .jsonPath("$.data.room.actionsAllowedOnParent").isEqualTo(none)
            .jsonPath("$.data.inFolder.actionsAllowedOnParent").isEqualTo(none);
    }

    @Test
    void licenceFlagsAreFalseForTheCallerAndRefusedForAnotherUser() {
        String flags = "{ isLicensedToCreateDatarooms isAllowedToCreateEncryptedDatarooms"
            + " isAllowedToCreateUnencryptedDatarooms isAllowedToUseAnyLicensedSecuroomsFeature }";
        graphQl(USER, "{ assignedAccessRole(id: \"" + ownerRole + "\") { authorizedUser " + flags + " } }", Map.of())
            .expectBody().jsonPath("$.data.assignedAccessRole.authorizedUser")
            .isEqualTo(Map.of("isLicensedToCreateDatarooms", false, "isAllowedToCreateEncryptedDatarooms", false,
                "isAllowedToCreateUnencryptedDatarooms", false, "isAllowedToUseAnyLicensedSecuroomsFeature", false));
        expectError(USER, "{ assignedAccessRole(id: \"" + viewerRole + "\") { authorizedUser " + flags + " } }",
            "Can only query for license to create datarooms for the currently logged in user");
    }

    private void expectError(String email, String query, String code) {
        graphQl(email, query, Map.of()).expectBody().jsonPath("$.errors[0].message")
            .value(String.class, message -> assertThat(message).contains(code));
    }

    private UUID userId(String email) {
        return jdbc.queryForObject("SELECT ID FROM USERS_USER WHERE EMAIL = ?", (rs, i) -> asUuid(rs.getBytes(1)), email);
    }

    private void role(UUID id, UUID user, String role, UUID forFolder) {
        jdbc.update("INSERT INTO ASSIGNEDACCESSROLEDATABASEENTITY (ACCESSROLENAME, ASSIGNEDACCESSROLEID, ASSIGNEDBYSECUTRANSFERUSERID,"
            + " ASSIGNEDON, FORDATAROOMID, FORFOLDERID, TOSECUTRANSFERUSERID) VALUES (?, ?, ?, NOW(6), ?, ?, ?)",
            role, asBytes(id), asBytes(user), asBytes(room), asBytes(forFolder), asBytes(user));
    }
}
