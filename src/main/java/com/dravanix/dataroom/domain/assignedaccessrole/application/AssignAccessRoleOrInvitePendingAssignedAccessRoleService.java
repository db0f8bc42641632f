/*
 * Validates a request to give a set of email addresses an access role on a folder or dataroom,
 * then hands the work to the domain delegate. That delegate either assigns the role to existing
 * users or records pending invitations. Checks run in a fixed order: address syntax, recipient
 * policy for the initiating user, the unknown-user configuration, the role name, then the target.
 * The first failure is returned as a left value with its own error code. The private helpers only
 * turn the raw address strings into one typed set or a single email error.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignAccessRoleOrInvitePendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationConstraintName;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.state.domain.config.application.FindConfigurationService;
import com.dravanix.user.domain.policy.model.RecipientPolicyChecker;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AssignAccessRoleOrInvitePendingAssignedAccessRoleService {

    /**
     * Configuration key whose value decides whether addresses without an existing account may be
     * invited.
     */
    private static final String DRAVANIX_SIGNUP_UNKNOWN_USER = "dravanix.signUp.unknown.user";

    private final AssignAccessRoleOrInvitePendingAssignedAccessRole assignAccessRoleOrInvitePendingAssignedAccessRole;
    private final SecutransferUsers secutransferUsers;
    private final FindConfigurationService findConfigurationService;
    private final ValidatedParentResolver validatedParentResolver;
    private final RecipientPolicyChecker recipientPolicyChecker;

    /**
     * With an empty email set, parsing yields an empty set and the user-count check compares 0
     * with 0, so only the policy, role and target checks can still fail. On success the pair holds
     * the assigned roles and the pending roles from the delegate.
     */
    public Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> assignAccessRoleOrInvitePendingAssignedAccessRole(
            Set<String> emails, String targetId, String accessRoleName, SecutransferUser initiatingUser) {
        var validEmails = retrieveValidEmails(emails);
        if (Result.hasFailed(validEmails)) {
            return Result.fail(Result.getFailure(validEmails));
        }
        // Any recipient disallowed by policy for the initiating user blocks the whole assignment.
        var disallowed = recipientPolicyChecker.findDisallowedRecipients(
                initiatingUser.getId(),
                Result.getSuccess(validEmails).stream()
                        .map(SecutransferUserEmail::getEmail)
                        .toList());
        // The disallowed addresses are joined into the constraint detail, so two blocked addresses
        // a and b give "a, b".
        if (!disallowed.isEmpty()) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.RECIPIENT_NOT_ALLOWED_BY_POLICY,
                    DefaultArgumentNameCode.EMAILS,
                    ValidationError.from(ValidationErrorCode.INVALID,
                            ValidationConstraintName.DISALLOWED_RECIPIENTS,
                            String.join(", ", disallowed))));
        }
        var unknownUser = findConfigurationService.findConfigurationByKey(DRAVANIX_SIGNUP_UNKNOWN_USER)
                .getValue();
        // The existence check runs only when the stored value equals Boolean false; any other
        // value lets unknown addresses through to the delegate.
        if (unknownUser.equals(false)) {
            // The HashSet makes equal users returned more than once count once. For example, three
            // valid addresses that match only two distinct users give 2 < 3, and the request
            // fails.
            var numberOfFoundUsers = new HashSet<>(secutransferUsers.findAllByEmail(Result.getSuccess(validEmails))).size();
            if ( numberOfFoundUsers < Result.getSuccess(validEmails).size()) {
                return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.ONLY_EXISTING_USERS_CAN_BE_INVITED, DefaultArgumentNameCode.EMAILS, ValidationErrorCode.INVALID));
            }
        }
        AccessRoleName accessRoleNameEnum;
        try {
            // Upper-casing with Locale.ROOT lets a lower- or mixed-case name match its constant
            // whatever the default locale. An unknown name throws IllegalArgumentException, which
            // becomes ACCESS_ROLE_DOES_NOT_EXIST.
            accessRoleNameEnum = AccessRoleName.valueOf(accessRoleName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.ACCESS_ROLE_DOES_NOT_EXIST, DefaultArgumentNameCode.ACCESS_ROLE_NAME, ValidationErrorCode.DOES_NOT_EXIST));
        }

        var parentTarget = validatedParentResolver.getParentEither(targetId);
        if (parentTarget.isLeft()) {
            // The resolver's own errors are kept inside the TARGET_ID_IS_NOT_VALID error.
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID, Result.getFailure(parentTarget)));
        }
        var target = parentTarget.get();
        // Each target kind goes to its own delegate method with the validated address set and the
        // initiator's id.
        if (target instanceof Folder targetFolder) {
            return assignAccessRoleOrInvitePendingAssignedAccessRole.assignAccessRoleOrInvitePendingAssignedAccessRoleToFolder(Result.getSuccess(validEmails), targetFolder, accessRoleNameEnum, initiatingUser.getId());
        }
        if (target instanceof Dataroom targetDataroom) {
            return assignAccessRoleOrInvitePendingAssignedAccessRole.assignAccessRoleOrInvitePendingAssignedAccessRoleToDataroom(Result.getSuccess(validEmails), targetDataroom, accessRoleNameEnum, initiatingUser.getId());
        }
        // Reached only if the resolver yields a parent that is neither a Folder nor a Dataroom;
        // this throws an Error instead of returning a left value.
        throw new IllegalAccessError("Invalid target id: " + targetId);
    }

    /**
     * Wraps one address's validation errors under EMAIL_ADDRESS_IS_NOT_VALID.
     */
    private Either<AssignedAccessRoleError, Set<SecutransferUserEmail>> buildEmailFail(ArgumentRelatedValidationErrors optionalAny) {
        return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.EMAIL_ADDRESS_IS_NOT_VALID, optionalAny));
    }

    /**
     * Collecting into a set drops equal addresses.
     */
    private Either<AssignedAccessRoleError, Set<SecutransferUserEmail>> buildEmailSuccess(Stream<SecutransferUserEmail> stream) {
        return Result.success(stream.collect(Collectors.toSet()));
    }

    private Either<AssignedAccessRoleError, Set<SecutransferUserEmail>> retrieveValidEmails(Set<String> emails) {
        // Each raw string is parsed into an Either, and the results are collected into an
        // unordered set.
        var eitherEmails = emails.stream()
                .map(SecutransferUserEmail::from)
                .collect(Collectors.toSet());
        // Only one failure is reported, and with several bad addresses it is whichever the set
        // yields first, not the first in input order. With no failures, every success is unwrapped
        // into the result set.
        return eitherEmails.stream()
                .filter(Result::hasFailed)
                .findFirst()
                .<Either<AssignedAccessRoleError, Set<SecutransferUserEmail>>>map(e -> buildEmailFail(Result.getFailure(e)))
                .orElseGet(() -> buildEmailSuccess(eitherEmails.stream().map(Result::getSuccess)));
    }
}
