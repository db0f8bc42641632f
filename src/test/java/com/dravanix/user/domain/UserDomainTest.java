/*
 * Integration tests of user creation and of the sign-in seed, run against the shared database. The
 * first test creates a recipient account. It checks that a request as that user gets past sign-in
 * and that a second create is refused. The second test runs the seed twice through the helper
 * seed(), the second time with shorter lists. It then checks group order, memberships and deleted
 * users, and it polls until the listeners have removed the dropped user's and group's roles on a
 * room. seed() builds the seed from the context's own beans, using the start-up settings extended
 * by the test's lists.
 */
package com.dravanix.user.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.IntegrationTest;
import com.dravanix.stubs.signin.SignInProperties;
import com.dravanix.stubs.signin.SignInProperties.SeedGroup;
import com.dravanix.stubs.signin.SignInProperties.SeedUser;
import com.dravanix.stubs.signin.SignInSeed;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseRepository;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupJpaRepository;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.UserAdministrationService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.infrastructure.SecutransferUserJpaRepository;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserDomainErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserDomainTest extends IntegrationTest {

    @Autowired
    CreateUserService createUserService;
    /**
     * The settings the application started with; seed() adds to their lists rather than replacing
     * them.
     */
    @Autowired
    SignInProperties signInProperties;
    @Autowired
    CreateUserGroupService createUserGroupService;
    @Autowired
    SecutransferUserGroupDatabaseRepository groups;
    @Autowired
    SecutransferUsers users;
    @Autowired
    UserAdministrationService userAdministrationService;
    @Autowired
    SecutransferUserGroupJpaRepository groupJpaRepository;
    @Autowired
    SecutransferUserJpaRepository userJpaRepository;

    @Test
    void aCreatedUserCanSignInAndIsCreatedOnce() {
        // A random address keeps this test independent of others that share the database.
        var email = "created-" + UUID.randomUUID() + "@example.com";
        var input = CreateUserServiceInput.builder(email, AccountCreationSource.SECUMAIL_RECIPIENT).build();

        // The right side of the result means the user was created.
        assertThat(createUserService.create(input).isRight()).isTrue();
        // A 404 rather than an authentication refusal shows that the new user's request got
        // through sign-in.
        as(email).get().uri("/api/2/config/iee/configuration").exchange().expectStatus().isNotFound();
        // A second create with the same input fails with USER_ALREADY_EXISTS instead of making a
        // duplicate.
        assertThat(createUserService.create(input).getLeft().getReason())
            .isEqualTo(SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS);
    }

    /** The sign-in seed run at start with the settings' lists, here with these added to them. */
    private void seed(List<SeedGroup> addedGroups, List<SeedUser> addedUsers) {
        // The settings' own users and groups come first and the added ones after; the password is
        // kept.
        var properties = new SignInProperties(signInProperties.password(),
            Stream.concat(signInProperties.users().stream(), addedUsers.stream()).toList(),
            Stream.concat(signInProperties.groups().stream(), addedGroups.stream()).toList());
        // Built by hand from the context's beans so it can run with these settings; run is given
        // null for its argument.
        new SignInSeed(properties, createUserGroupService, createUserService, groups, users, userAdministrationService,
            groupJpaRepository, userJpaRepository).run(null);
    }

    @Test
    void theSeedMakesGroupsAndUsersFollowItsListsAndTheirListenersHearIt() {
        // The tag makes every name unique to this run, so the LIKE queries below see only this
        // test's rows.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String x = "X " + tag, y = "Y " + tag, z = "Z " + tag;
        String kept = "kept-" + tag + "@example.com", gone = "gone-" + tag + "@example.com";
        String recipient = "recipient-" + tag + "@example.com";
        // Created outside the seed; the second seed must keep it even though it is not in the
        // lists.
        createUserService.create(CreateUserServiceInput.builder(recipient, AccountCreationSource.SECUMAIL_RECIPIENT).build());
        // First seed: groups X, Y and Z; kept is in X and Y, gone is in Z.
        seed(List.of(new SeedGroup(x, List.of()), new SeedGroup(y, List.of()), new SeedGroup(z, List.of())),
            List.of(new SeedUser(kept, "Kim", "Kept", false, List.of(x, y)), new SeedUser(gone, "Gil", "Gone", false, List.of(z))));
        UUID room = UUID.randomUUID();
        room(room, "Room " + room, userId(ADMIN));
        // gone gets a VIEWER role directly, and group Z gets one on the room below; both must
        // disappear once the seed drops them.
        role(room, NO_FOLDER, userId(gone), "VIEWER");
        // The group's role row is inserted by group name, as the test holds no group id.
        jdbc.update("INSERT INTO GROUPASSIGNEDACCESSROLE (ACCESSROLENAME, ASSIGNEDBYSECUTRANSFERUSERID, ASSIGNEDON, FORDATAROOMID,"
            + " FORFOLDERID, GROUPASSIGNEDACCESSROLEID, TOGROUPID) SELECT 'VIEWER', ?, 1766000000000, ?, ?, ?, ID FROM USERS_GROUP"
            + " WHERE NAME = ?", bytes(userId(ADMIN)), bytes(room), bytes(NO_FOLDER), bytes(UUID.randomUUID()), z);
        // Read before the second seed, which deletes gone.
        UUID goneId = userId(gone);

        // The second seed lists Y before X, drops Z and gone, and leaves kept only in Y.
        seed(List.of(new SeedGroup(y, List.of()), new SeedGroup(x, List.of())),
            List.of(new SeedUser(kept, "Kim", "Kept", false, List.of(y))));

        // GROUPRANK follows the list order, so Y now ranks before X.
        assertThat(jdbc.queryForList("SELECT NAME FROM USERS_GROUP WHERE NAME LIKE ? ORDER BY GROUPRANK", String.class,
            "% " + tag)).containsExactly(y, x);
        // kept's membership in X is removed, leaving only Y.
        assertThat(jdbc.queryForList("SELECT g.NAME FROM USERS_GROUP_MEMBER m JOIN USERS_GROUP g ON g.ID = m.GROUPID"
            + " JOIN USERS_USER u ON u.ID = m.USERID WHERE u.EMAIL = ?", String.class, kept)).containsExactly(y);
        // gone is deleted; recipient, never in the seed's lists, stays.
        assertThat(jdbc.queryForList("SELECT EMAIL FROM USERS_USER WHERE EMAIL LIKE ?", String.class, "%-" + tag + "@example.com"))
            .containsExactlyInAnyOrder(kept, recipient);
        // Roles are removed by listeners and may be removed later, so the test polls until no role
        // of the deleted user and none on the room are left.
        await(() -> jdbc.queryForObject("SELECT count(*) FROM ASSIGNEDACCESSROLEDATABASEENTITY WHERE TOSECUTRANSFERUSERID = ?",
            Integer.class, bytes(goneId)) == 0
            && jdbc.queryForObject("SELECT count(*) FROM GROUPASSIGNEDACCESSROLE WHERE FORDATAROOMID = ?", Integer.class,
            bytes(room)) == 0);
    }
}
