/*
 * Creates a user: checks the e-mail, name and groups, creates the user's own group when one is
 * asked for, stores the user in its groups and publishes what happened. An account saved by the
 * user administration is announced as SecuTransferUserRegisteredDueToSavedByAdmin, any other as
 * SecuTransferUserSignedUp with its source; each group joined gives SecutransferUserAddedToUserGroup
 * and SecutransferUserGroupMembershipChanged. An automatically generated account stays
 * UNREGISTERED.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.application.CreateUserGroupService;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupReader;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.infrastructure.SecutransferUserDatabaseRepository;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecuTransferUserRegisteredDueToSavedByAdmin;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserAddedToUserGroup;
import com.dravanix.user.domain.user.model.SecutransferUserDomainError;
import com.dravanix.user.domain.user.model.SecutransferUserDomainErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserError;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMembershipChanged;
import com.dravanix.user.domain.user.model.SecutransferUserState;

import io.vavr.control.Either;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.dravanix.util.LogMaskingUtil.anonymizeEmail;

@Service
@RequiredArgsConstructor
@Log4j2
public class CreateUserService {

    private final SecutransferUserDatabaseRepository users;
    private final SecutransferUserGroupReader groupReader;
    private final CreateUserGroupService createUserGroupService;
    /**
     * The events are handed to this publisher only after the user row has been created.
     */
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Every failure is returned as a value instead of thrown, so a failure does not by itself mark
     * the transaction for rollback. That is why all checks run before anything is written.
     */
    @Transactional
    public Either<SecutransferUserError, SecutransferUser> create(CreateUserServiceInput input) {
        final var email = SecutransferUserEmail.from(input.getEmail());
        if (Result.hasFailed(email)) {
            // The e-mail's own validation details are dropped, and the caller gets only INVALID.
            return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.INVALID));
        }
        final var fullName = SecutransferUserFullName.from(input.getFirstName(), input.getLastName());
        if (Result.hasFailed(fullName)) {
            return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.INVALID));
        }
        // Uniqueness is checked before any group is created, so asking for an e-mail that already
        // exists leaves no new group behind.
        if (users.findBy(Result.getSuccess(email)).isPresent()) {
            return Result.fail(SecutransferUserDomainError.from(SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS));
        }

        // LinkedHashSet keeps the input order and drops repeats. Example: assigned groups [A, B,
        // A] give {A, B}, so the log says 2 and only two pairs of group events go out.
        final Set<SecutransferUserGroupId> groupIds = new LinkedHashSet<>();
        for (var assignedGroup : input.getGroups()) {
            final var groupId = SecutransferUserGroupId.from(assignedGroup.getUuid());
            // Each assigned group must exist, and the first missing one fails with DOES_NOT_EXIST.
            // This happens before the user's own group is created, so a bad id creates nothing.
            if (groupReader.findById(groupId).isEmpty()) {
                return Result.fail(SecutransferUserDomainError.from(ValidationErrorCode.DOES_NOT_EXIST));
            }
            groupIds.add(groupId);
        }
        if (input.getGroup().isPresent()) {
            // The user's own group is created only after every other check has passed. Its failure
            // is passed on unchanged, and its id goes after the assigned groups in the set.
            final var ownGroup = createUserGroupService.create(input.getGroup().get());
            if (Result.hasFailed(ownGroup)) {
                return Result.fail(Result.getFailure(ownGroup));
            }
            groupIds.add(Result.getSuccess(ownGroup).getId());
        }

        final var user = users.create(
                Result.getSuccess(email),
                Result.getSuccess(fullName),
                input.isAutomaticallyGenerated() ? SecutransferUserState.UNREGISTERED : SecutransferUserState.REGISTERED,
                input.isSysAdmin(),
                input.isSystemManaged(),
                input.getSource(),
                groupIds);
        log.info("Created user {} ({}) from {} in {} group(s)",
                user.getId().getId(), anonymizeEmail(user.getEmail().getEmail()), input.getSource(), groupIds.size());

        // Only the ADMINISTRATION source gets the admin-registration event; every other source
        // gets a sign-up event that carries the source.
        if (input.getSource() == AccountCreationSource.ADMINISTRATION) {
            domainEventPublisher.publish(SecuTransferUserRegisteredDueToSavedByAdmin.now(user));
        } else {
            domainEventPublisher.publish(SecuTransferUserSignedUp.now(user, input.getSource()));
        }
        // Two events go out for each group, in the set's order: the added event, then the
        // membership change. Example: {A, B} publishes added-A, changed-A, added-B, changed-B.
        for (var groupId : groupIds) {
            domainEventPublisher.publish(SecutransferUserAddedToUserGroup.now(user.getId(), groupId));
            domainEventPublisher.publish(SecutransferUserGroupMembershipChanged.now(groupId));
        }
        return Result.success(user);
    }
}
