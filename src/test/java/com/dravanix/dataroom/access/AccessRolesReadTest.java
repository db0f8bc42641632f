/*
 * Checks the read side of access roles over /graphql. The setup writes a room owned by USER,
 * holding folder Docs and file a.txt. ADMIN holds a room-wide VIEWER role and a folder EDITOR role
 * there. The tests read the role list, single assigned roles, role listings per target, allowed
 * actions and licence flags. Without a licence, listings of others' roles end at the refusal,
 * action lists are empty and licence flags are false.
 */
package com.dravanix.dataroom.access;

import com.dravanix.IntegrationTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Access roles read over /graphql. The licence stand-in licenses nothing: listing others' roles ends at
 * the refusal, allowed actions and licence flags are empty or false. Rooms, folder and roles are written
 * into the tables.
 */
class AccessRolesReadTest extends IntegrationTest {

    UUID room = UUID.randomUUID();
    UUID folder = UUID.randomUUID();
    /**
     * Set in setup from the ids that role returns; both are read by the licence flag test.
     */
    UUID ownerRole;
    UUID viewerRole;
    UUID file = UUID.randomUUID();

    @BeforeEach
    void roomWithTwoUsers() {
        UUID user = userId(USER);
        room(room, "Room " + room, user);
        folder(room, folder, "Docs", room);
        file(room, folder, file, "a.txt", 5);
        ownerRole = role(room, NO_FOLDER, user, "OWNER");
        viewerRole = role(room, NO_FOLDER, userId(ADMIN), "VIEWER");
        // This second role gives ADMIN two assignments in the room, one room-wide and one for the
        // folder.
        role(room, folder, userId(ADMIN), "EDITOR");
    }

    @Test
    void listsTheAvailableRolesInOrder() {
        // Roles come back in rank order, and the fourth, PREVIEWER, carries order 3, so order
        // counts from 0.
        graphQl(USER, "{ listAvailableAccessRoles { __typename accessRoleName ... on AvailableAccessRole { order } } }", Map.of())
            .expectBody()
            .jsonPath("$.data.listAvailableAccessRoles[*].accessRoleName").isEqualTo(List.of("OWNER", "EDITOR", "VIEWER", "PREVIEWER"))
            .jsonPath("$.data.listAvailableAccessRoles[3].order").isEqualTo(3)
            .jsonPath("$.data.listAvailableAccessRoles[0].__typename").isEqualTo("AvailableAccessRole");
    }

    @Test
    void readsOneAssignedRoleAndRefusesAnUnknownId() {
        // USER, the owner, can read ADMIN's VIEWER assignment by id, including the assigned user's
        // email.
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
        // An unknown file id is caught before the authorization check.
        expectError(USER, "{ listAccessRolesAssignedForFileV2(fileId: \"" + UUID.randomUUID() + "\") { id } }", "file.does.not.exist");
        expectError(USER, "{ listAccessRolesAssignedForFileV2(fileId: \"" + file + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        expectError(USER, "{ listAccessRolesAssignedForFile(fileId: \"" + file + "\") { id } }",
            "user.is.not.authorized.to.list.assigned.access.roles");
        // ADMIN has no role in a random room, so the access check answers before the listing
        // check.
        expectError(ADMIN, "{ listAccessRolesAssignedForDataroomV2(dataroomId: \"" + UUID.randomUUID() + "\") { id } }",
            "user.has.no.access.to.dataroom");
        expectError(USER, "{ listAccessRolesAssignedForDataroom(dataroomId: \"bad\") { id } }", "dataroom.id.is.not.valid");
        expectError(USER, "{ listAccessRolesAssignedForFile(fileId: \"bad\") { id } }", "file.id.is.not.valid");
    }

    @Test
    void dataroomAndFolderShowOwnRolesButNotOthersWithoutLicence() {
        // ADMIN is asked as a role holder, so it sees its own roles but gets empty lists for the
        // roles of others.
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
        // One selection of both action lists is reused for every target.
        String actions = " actionsAllowedByAccessRolesAssignedToMe { allowedActionsForWhichIAmLicensed { actionName }"
            + " allowedActionsForWhichIAmNotLicensed { actionName } }";
        // The parent variant has the same shape under the field name actionsAllowedOnParent.
        String onParent = actions.replace("actionsAllowedByAccessRolesAssignedToMe", "actionsAllowedOnParent");
        // The expected value of every selection is an object with both lists empty; Map.of
        // compares equal to the JSON object whatever the key order.
        Map<String, Object> none = Map.of("allowedActionsForWhichIAmLicensed", List.of(), "allowedActionsForWhichIAmNotLicensed", List.of());
        // dataroomContentItemV2 is queried twice under aliases, once for the folder and once for
        // the file. Listing the room's content and the folder's content covers both kinds of
        // parent.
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
        // Four licence flags of the assigned user, asked on an assignment.
        String flags = "{ isLicensedToCreateDatarooms isAllowedToCreateEncryptedDatarooms"
            + " isAllowedToCreateUnencryptedDatarooms isAllowedToUseAnyLicensedSecuroomsFeature }";
        // ownerRole belongs to USER, the caller, so the flags resolve, all false.
        graphQl(USER, "{ assignedAccessRole(id: \"" + ownerRole + "\") { authorizedUser " + flags + " } }", Map.of())
            .expectBody().jsonPath("$.data.assignedAccessRole.authorizedUser")
            .isEqualTo(Map.of("isLicensedToCreateDatarooms", false, "isAllowedToCreateEncryptedDatarooms", false,
                "isAllowedToCreateUnencryptedDatarooms", false, "isAllowedToUseAnyLicensedSecuroomsFeature", false));
        // viewerRole belongs to ADMIN, so USER asking for another user's flags is refused with
        // this message.
        expectError(USER, "{ assignedAccessRole(id: \"" + viewerRole + "\") { authorizedUser " + flags + " } }",
            "Can only query for license to create datarooms for the currently logged in user");
    }
}
