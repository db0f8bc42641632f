/*
 * Turns an assigned-access-role error into a GraphQL-facing exception and throws it.
 * throwException is the only entry point. It uses Vavr to match the error's runtime type and hands
 * the error to one of two private factories. Validation errors keep their reason's error code and
 * their argument-related details, while domain errors carry only their reason.
 */
package com.dravanix.dataroom.domain.access.graphql;

import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;

import io.vavr.API;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class AssignedAccessRoleGraphQlExceptionUtil {
    public static void throwException(AssignedAccessRoleError assignedAccessRoleError) {
        // Vavr's Match throws a MatchError when no Case fits, so any new AssignedAccessRoleError
        // subtype needs its own Case here. The method never returns normally: it throws either the
        // built exception or the MatchError.
        throw API.Match(assignedAccessRoleError).of(
                Case(
                        API.$(instanceOf(AssignedAccessRoleValidationError.class)),
                        AssignedAccessRoleGraphQlExceptionUtil::createValidationErrorsException
                ),
                Case(
                        API.$(instanceOf(AssignedAccessRoleDomainError.class)),
                        AssignedAccessRoleGraphQlExceptionUtil::createDomainErrorException
                )
        );
    }

    /**
     * Both the error code and the per-argument validation errors go into the exception, so clients
     * can see which input failed.
     */
    private static ValidationErrorsException createValidationErrorsException(AssignedAccessRoleValidationError error) {
        return ValidationErrorsException.from(error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
    }

    private static DomainErrorException createDomainErrorException(AssignedAccessRoleDomainError error) {
        return DomainErrorException.from(error.getReason());
    }
}
