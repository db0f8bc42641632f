/*
 * Stand-in for the product's sign-in service and user administration (not part of this program):
 * at start, makes the stored groups and users follow the settings dravanix.signin.groups and
 * dravanix.signin.users, through the user domain: creates those that do not exist yet, ranks the
 * groups in list order, deletes the groups the list no longer holds, sets the groups of the listed
 * users, and deletes the users it created that the list no longer names. System-managed groups and
 * users created otherwise (trust networks, mail recipients) are not touched.
 */
package com.dravanix.stubs.signin;

import static com.dravanix.util.LogMaskingUtil.anonymizeEmail;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseRepository;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupJpaRepository;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupName;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.UserAdministrationService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.infrastructure.SecutransferUserJpaRepository;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Log4j2
public class SignInSeed implements ApplicationRunner {

    private final SignInProperties properties;
    private final CreateUserGroupService createUserGroupService;
    private final CreateUserService createUserService;
    private final SecutransferUserGroupDatabaseRepository groups;
    private final SecutransferUsers secutransferUsers;
    private final UserAdministrationService userAdministrationService;
    private final SecutransferUserGroupJpaRepository groupJpaRepository;
    private final SecutransferUserJpaRepository userJpaRepository;

    @Override
    public void run(ApplicationArguments args) {
        properties.groups().forEach(this::createGroupIfAbsent);
        final var groupNames = properties.groups().stream().map(SignInProperties.SeedGroup::name).collect(Collectors.toSet());
        groupJpaRepository.findAll().stream()
                .filter(group -> !group.isSystemManaged() && !groupNames.contains(group.getName()))
                .forEach(group -> {
                    log.info("Sign-in seed: deleting group [{}]", group.getName());
                    userAdministrationService.deleteGroup(SecutransferUserGroupId.from(group.getId()));
                });
        userAdministrationService.rankGroups(properties.groups().stream()
                .map(seedGroup -> findGroup(seedGroup.name())).flatMap(Optional::stream).map(SecutransferUserGroup::getId).toList());

        properties.users().forEach(this::createOrUpdateUser);
        final var emails = properties.users().stream()
                .map(seedUser -> SecutransferUserEmail.from(seedUser.email()).map(SecutransferUserEmail::getEmail).getOrNull())
                .collect(Collectors.toSet());
        userJpaRepository.findAllByCreationSource(AccountCreationSource.ADMINISTRATION).stream()
                .filter(user -> !emails.contains(user.getEmail()))
                .forEach(user -> {
                    log.info("Sign-in seed: deleting user [{}]", anonymizeEmail(user.getEmail()));
                    userAdministrationService.deleteUser(SecutransferUserId.from(user.getId()));
                });
    }

    private Optional<SecutransferUserGroup> findGroup(String name) {
        return SecutransferUserGroupName.from(name).toJavaOptional().flatMap(groups::findByName);
    }

    private void createGroupIfAbsent(SignInProperties.SeedGroup seedGroup) {
        final var input = CreateUserGroupServiceInput.builder(seedGroup.name());
        seedGroup.roles().forEach(input::role);
        final var created = createUserGroupService.create(input.build());
        if (Result.hasSucceeded(created)) {
            log.info("Sign-in seed: created group [{}]", seedGroup.name());
        } else if (Result.getFailure(created).getReason() != ValidationErrorCode.ALREADY_EXISTS) {
            log.warn("Sign-in seed: group [{}] not created: {}", seedGroup.name(), Result.getFailure(created).getReason().getErrorCode());
        }
    }

    /**
     * A listed user that exists already gets the listed groups.
     */
    private void createOrUpdateUser(SignInProperties.SeedUser seedUser) {
        final var email = SecutransferUserEmail.from(seedUser.email());
        if (Result.hasFailed(email)) {
            log.warn("Sign-in seed: e-mail [{}] is invalid: {}", anonymizeEmail(seedUser.email()), Result.getFailure(email));
            return;
        }

        final Set<SecutransferUserGroupId> groupIds = new HashSet<>();
        final List<AssignUserGroupServiceInput> userGroups = new ArrayList<>();
        for (String groupName : seedUser.groups()) {
            final var group = findGroup(groupName);
            if (group.isEmpty()) {
                log.warn("Sign-in seed: user [{}] names the unknown group [{}]", anonymizeEmail(seedUser.email()), groupName);
                continue;
            }
            groupIds.add(group.get().getId());
            userGroups.add(AssignUserGroupServiceInput.builder().uuid(group.get().getId().getId()).build());
        }
        final var existing = secutransferUsers.findBy(Result.getSuccess(email));
        if (existing.isPresent()) {
            userAdministrationService.changeGroups(existing.get().getId(), groupIds);
            return;
        }

        final var input = CreateUserServiceInput.builder(seedUser.email(), AccountCreationSource.ADMINISTRATION)
                .name(seedUser.firstName(), seedUser.lastName())
                .groups(userGroups);
        if (seedUser.admin()) {
            input.asSysAdmin();
        }
        final var created = createUserService.create(input.build());
        if (Result.hasFailed(created)) {
            log.warn("Sign-in seed: user [{}] not created: {}", anonymizeEmail(seedUser.email()), Result.getFailure(created).getReason().getErrorCode());
        } else {
            log.info("Sign-in seed: created user [{}]", anonymizeEmail(seedUser.email()));
        }
    }
}
