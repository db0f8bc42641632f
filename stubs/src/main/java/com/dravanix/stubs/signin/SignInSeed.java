/*
 * Stand-in for the product's sign-in service and user administration (not part of this program):
 * at start, creates the groups and users of the settings dravanix.signin.groups and
 * dravanix.signin.users that do not exist yet, through the user domain. Existing ones are left as
 * they are.
 */
package com.dravanix.stubs.signin;

import static com.dravanix.util.LogMaskingUtil.anonymizeEmail;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseRepository;
import com.dravanix.user.domain.group.model.SecutransferUserGroupName;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.ArrayList;
import java.util.List;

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

    @Override
    public void run(ApplicationArguments args) {
        properties.groups().forEach(this::createGroupIfAbsent);
        properties.users().forEach(this::createUserIfAbsent);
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

    private void createUserIfAbsent(SignInProperties.SeedUser seedUser) {
        final var email = SecutransferUserEmail.from(seedUser.email());
        if (Result.hasFailed(email)) {
            log.warn("Sign-in seed: e-mail [{}] is invalid: {}", anonymizeEmail(seedUser.email()), Result.getFailure(email));
            return;
        }
        if (secutransferUsers.findBy(Result.getSuccess(email)).isPresent()) {
            return;
        }

        final List<AssignUserGroupServiceInput> userGroups = new ArrayList<>();
        for (String groupName : seedUser.groups()) {
            final var group = SecutransferUserGroupName.from(groupName).toJavaOptional().flatMap(groups::findByName);
            if (group.isEmpty()) {
                log.warn("Sign-in seed: user [{}] names the unknown group [{}]", anonymizeEmail(seedUser.email()), groupName);
                continue;
            }
            userGroups.add(AssignUserGroupServiceInput.builder().uuid(group.get().getId().getId()).build());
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
