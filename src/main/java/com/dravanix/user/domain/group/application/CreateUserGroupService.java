/*
 * Creates a user group with its roles. Group names are unique: a taken name fails with
 * ALREADY_EXISTS, an invalid name or role with INVALID.
 */
package com.dravanix.user.domain.group.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseRepository;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupName;
import com.dravanix.user.domain.group.model.SecutransferUserGroupRole;
import com.dravanix.user.domain.user.model.SecutransferUserDomainError;
import com.dravanix.user.domain.user.model.SecutransferUserError;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Creates a user group inside one transaction. It parses the name, then each role, and then checks
 * that the name is free. Only after all three pass does the repository store the group and assign
 * its id and rank. Each check returns a failure rather than throwing, and the first failure ends
 * the call.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class CreateUserGroupService {

    private final SecutransferUserGroupDatabaseRepository groups;

    @Transactional
    public Either<SecutransferUserError, SecutransferUserGroup> create(CreateUserGroupServiceInput input) {
        // Name validation runs first, so an invalid name is reported even if roles are invalid
        // too. The detailed validation errors are dropped, and only INVALID is returned.
        final var name = SecutransferUserGroupName.from(input.getName());
        if (Result.hasFailed(name)) {
            return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.INVALID));
        }

        final Set<SecutransferUserGroupRole> roles = new HashSet<>();
        // An empty role list passes. The first unparseable role stops the loop, and roles that
        // parse to the same value collapse in the set.
        for (String role : input.getRoles()) {
            final var parsedRole = SecutransferUserGroupRole.from(role);
            if (Result.hasFailed(parsedRole)) {
                return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.INVALID));
            }
            roles.add(Result.getSuccess(parsedRole));
        }

        // Runs after parsing, so only a valid name reaches the lookup. A taken name fails with
        // ALREADY_EXISTS before anything is written.
        if (groups.findByName(Result.getSuccess(name)).isPresent()) {
            return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.ALREADY_EXISTS));
        }

        final var group = groups.create(Result.getSuccess(name), roles, input.isFixed(), input.isSystemManaged());
        // Logs the role strings from the input, not the parsed roles.
        log.info("Created user group {} with roles {}", group.getId().getId(), input.getRoles());
        return Result.success(group);
    }
}
