/*
 * Answers the listKeyRecipientsForParent query by resolving the parent id to a dataroom or folder
 * and checking that the caller may share files there. It then flattens the assigned access roles
 * into one view per role, each carrying its user's id. For a dataroom only the roles on the
 * dataroom itself are read, while for a folder those on the folder and its parents are read.
 * Failures are thrown, not returned: an unresolvable id raises IllegalArgumentException and a
 * refused authorization raises DomainErrorException.
 */
package com.dravanix.dataroom.domain.missingkeys.graphql;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

@DgsComponent
public class ListKeyRecipientsForParentGraphQlService {
    private final ValidatedParentResolver parentResolver;
    private final AuthorizeActions authorizeActions;
    private final AssignedAccessRoles assignedAccessRoles;

    public ListKeyRecipientsForParentGraphQlService(
            ValidatedParentResolver parentResolver, AuthorizeActions authorizeActions, AssignedAccessRoles assignedAccessRoles
    ) {
        this.parentResolver = parentResolver;
        this.authorizeActions = authorizeActions;
        this.assignedAccessRoles = assignedAccessRoles;
    }

    @DgsQuery(field = "listKeyRecipientsForParent")
    public List<KeyRecipientGraphQlView> keyRecipientsForParent(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment, @InputArgument UUID parentId
    ) {
        // The authenticated user becomes the acting user in the SHARE_FILES check below.
        var currentlyAuthenticated = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        var potentialParent = parentResolver.getParentEither(parentId);
        if (Result.hasFailed(potentialParent)) {
            throw new IllegalArgumentException("Invalid parentId");
        }

        Parent parent = potentialParent.get();
        Optional<AssignedAccessRoleError> error = checkAuthorization(currentlyAuthenticated, parent);
        if (error.isPresent()) {
            throw DomainErrorException.from(error.get().getReason());
        }

        // Empty default, needed only so the variable is assigned; any other parent kind has
        // already been rejected by checkAuthorization, so one of the two branches below always
        // replaces it.
        var assignedDataroomAccessRoles = Set.<AssignedAccessRolesForUserInDataroom>of();
        if (parent instanceof Dataroom dataroom) {
            assignedDataroomAccessRoles = assignedAccessRoles.findForDataRoomOnly(dataroom.getId());
        } else if (parent instanceof Folder folder) {
            assignedDataroomAccessRoles = assignedAccessRoles.findForFolderAndParents(folder);
        }

        // Each user entry yields one view per role assigned to that user, so a user holding three
        // roles gives three views with the same userId, and a user with an empty role set
        // contributes nothing.
        return assignedDataroomAccessRoles
                .stream()
                .flatMap(assignedAccessRole -> {
                    // Computed once per user, outside the inner map, and shared by all of that
                    // user's views.
                    String userId = assignedAccessRole.getToSecutransferUser().getId().toString();
                    return assignedAccessRole
                            .getAccessRolesAssignedToUserForDataroom()
                            .stream()
                            .map(accessRole -> new KeyRecipientGraphQlView(accessRole.getId().getId().toString(), userId));
                })
                .toList();
    }

    /**
     * Returns empty when the caller may proceed, or otherwise the error to throw. Listing key
     * recipients is gated on the SHARE_FILES action for the parent's own kind.
     */
    private Optional<AssignedAccessRoleError> checkAuthorization(SecutransferUser actingUser, Parent parent) {
        Action action;
        switch (parent) {
            case Dataroom dataroom -> action = DataroomAction.of(DataroomActionName.SHARE_FILES, dataroom.getId());
            case Folder folder -> action = FolderAction.of(FolderActionName.SHARE_FILES, folder);
            // Any parent that is neither a dataroom nor a folder is reported as an invalid parent
            // id, before authorization is consulted.
            default -> {
                return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.PARENT_ID_IS_NOT_VALID));
            }
        }

        // A present result from authorizeActions is treated as a refusal and mapped to the
        // not-authorized error; its content is not passed on.
        if (authorizeActions.authorizeActions(parent.asParentId(), actingUser.getId(), action).isPresent()) {
            return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_KEY_RECIPIENTS));
        }

        return Optional.empty();
    }
}
