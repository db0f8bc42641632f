/*
 * Lists the access roles that apply to a dataroom, a folder or a file, together with the pending
 * invitations for it, after checking that the acting user may list them. Each public method first
 * resolves the target (the folder or file must exist), then asks AuthorizeActions and maps any
 * authorization error to a domain error. Only after that does it query the assigned and pending
 * repositories. Both result sets then pass through a filter that keeps one entry per user or email
 * in each scope. The method returns the pair as two streams inside a successful Result.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ListPendingOrAssignedAccessRoles {

    /**
     * Collaborators supplied through the Lombok-generated constructor; the class keeps no other
     * state, so each call works only on what these return.
     */
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final Folders folders;
    private final Files files;
    private final AuthorizeActions authorizeActions;

    /**
     * Consumes the input stream once, into a list, so that it can be split twice. The result holds
     * the non-folder winners first, then the folder winners. Example: user U holds non-folder
     * roles with ordinals 2 and 0, plus folder roles in F1 (ordinal 1) and F2 (ordinal 3). U comes
     * out three times: with ordinal 0, once for F1 and once for F2.
     */
    private Stream<AssignedAccessRole> filterHighestPriorityRolesPerUser(Stream<AssignedAccessRole> assigned) {
        // Keeps, per user, the role with the lowest ordinal: once for the non-folder roles
        // and once for every folder.

        var assignedList = assigned.toList();
        // First we list the non-folder roles
        List<AssignedAccessRole> dataRoomAccesses = assignedList.stream()
                .filter(e -> !(e instanceof ForFolderAssignedAccessRole))
                .toList();
        // Then we list the folder accesses
        List<AssignedAccessRole> folderAccesses = assignedList
                .stream()
                .filter(ForFolderAssignedAccessRole.class::isInstance)
                .toList();

        // Each group is non-empty, so minBy always yields a present Optional and flatMap only
        // unwraps it. On equal ordinals, minBy keeps the role met first. Users come out in no
        // defined order.
        var dataRolePerUser = dataRoomAccesses.stream()
                .collect(Collectors.groupingBy(
                        AssignedAccessRole::getToSecutransferUser,
                        Collectors.minBy(Comparator.comparingInt(v          // by lowest value
                                -> v.getAccessRole().getName().ordinal())))
                )
                .values().stream()
                .flatMap(Optional::stream);

        // The cast cannot fail, because folderAccesses was filtered to ForFolderAssignedAccessRole
        // instances. The outer grouping keeps a separate winner for every folder, so a user with
        // roles in two folders is not collapsed to one.
        var folderRolePerUser = folderAccesses.stream()
                .map(ForFolderAssignedAccessRole.class::cast)
                .collect(Collectors.groupingBy(
                        ForFolderAssignedAccessRole::getForFolder,
                        Collectors.groupingBy(
                                AssignedAccessRole::getToSecutransferUser,
                                Collectors.minBy(Comparator.comparingInt(v          // by lowest value
                                        -> v.getAccessRole().getName().ordinal())))
                ))
                .values().stream()
                .flatMap(v1 -> v1.values().stream())
                .flatMap(Optional::stream);


        // Both parts are lazy views over maps that are already built, so the returned stream can
        // be consumed only once.
        return Stream.concat(dataRolePerUser, folderRolePerUser);
    }

    private Stream<PendingAssignedAccessRole> filterHighestPriorityPendingRolesPerEmail(Stream<PendingAssignedAccessRole> pending) {
        // Pending roles are split by parent kind, with dataroom first and folder second. A pending
        // role whose parent is neither a dataroom nor a folder matches neither filter and is
        // dropped.
        var pendingList = pending.toList();
        // First we list the dataroom roles
        List<PendingAssignedAccessRole> dataRoomPending = pendingList.stream()
                .filter(e -> e.getForParentId().isDataroom())
                .toList();
        // Then we list the folder accesses
        List<PendingAssignedAccessRole> folderAccesses = pendingList
                .stream()
                .filter(e -> e.getForParentId().isFolder())
                .toList();

        // Pending roles are keyed by the invited email rather than a user id, because an invitee
        // may have no account yet.
        var dataRolePerUser = dataRoomPending.stream()
                .collect(Collectors.groupingBy(PendingAssignedAccessRole::getToEmail, Collectors.minBy(Comparator.comparingInt(v -> v.getAccessRoleName().ordinal()))))
                .values().stream()
                .flatMap(Optional::stream);

        // Calling get() on getForFolder() cannot fail here, since every element passed the
        // isFolder filter.
        var folderRolePerUser = folderAccesses.stream()
                .collect(Collectors.groupingBy(
                        r -> r.getForFolder().get(),
                        Collectors.groupingBy(
                                PendingAssignedAccessRole::getToEmail,
                                Collectors.minBy(Comparator.comparingInt(v          // by lowest value
                                        -> v.getAccessRoleName().ordinal())))
                ))
                .values().stream()
                .flatMap(v1 -> v1.values().stream())
                .flatMap(Optional::stream);


        return Stream.concat(dataRolePerUser, folderRolePerUser);
    }

    /**
     * Authorization runs before any repository query, so an unauthorized caller triggers no role
     * lookups. The filter methods read the assigned list eagerly, but the pending source is read
     * only when the returned stream is consumed.
     */
    public Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAccessesForDataroom(
            DataroomId forDataroom, SecutransferUserId actingUser) {

        // An empty Optional means the action is allowed; a present value carries the reason it is
        // refused.
        var notAuthorized = authorizeActions.authorizeActions(forDataroom, actingUser,
                DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, forDataroom)
        );
        if (notAuthorized.isPresent()) {
            // Only USER_HAS_NO_ACCESS gets the dataroom-specific code; every other authorization
            // error maps to the generic not-authorized-to-list code.
            AssignedAccessRoleDomainErrorCode err = notAuthorized.get() == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                    ? AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM
                    : AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES;

            return Result.fail(AssignedAccessRoleDomainError.from(err));
        }

        // The repository groups roles per user; flattening gives one stream of individual roles to
        // be filtered.
        var dataroomAccesses = assignedAccessRoles.findForDataRoomOnly(forDataroom).stream()
                .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                .flatMap(Collection::stream);

        var filteredDataroomAccesses = filterHighestPriorityRolesPerUser(dataroomAccesses);

        var pending = pendingAssignedAccessRoles.findForDataRoomOnly(forDataroom);
        var filteredPending = filterHighestPriorityPendingRolesPerEmail(pending);

        return Result.success(Tuple.of(filteredDataroomAccesses, filteredPending));
    }

    public Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAccessesForFolder(
            FolderId forFolder, SecutransferUserId actingUser) {
        // The folder is loaded before authorization, because the check needs its containing
        // dataroom id and the folder itself.
        var folder = folders.findBy(forFolder);
        if (folder.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.FOLDER_DOES_NOT_EXIST));
        }

        var notAuthorized =
                authorizeActions.authorizeActions(folder.get().getContainingDataroomId(), actingUser,
                        FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folder.get())
                );
        if (notAuthorized.isPresent()) {
            AssignedAccessRoleDomainErrorCode err = notAuthorized.get() == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                    ? AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_FOLDER
                    : AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES;

            return Result.fail(AssignedAccessRoleDomainError.from(err));
        }

        // Roles found on the folder and on its parents are kept per folder by the filter. A user
        // with roles on both therefore appears once for each of them.
        var folderAccesses = assignedAccessRoles.findForFolderAndParents(folder.get());
        var folderAccessesStream = folderAccesses.stream()
                .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                .flatMap(Collection::stream);

        var filteredFolderAccesses = filterHighestPriorityRolesPerUser(folderAccessesStream);

        var pending = pendingAssignedAccessRoles.findForFolderAndParents(folder.get());
        var filtered = filterHighestPriorityPendingRolesPerEmail(pending);


        return Result.success(Tuple.of(filteredFolderAccesses, filtered));
    }

    /**
     * Unlike the other two methods, this one declares the narrower AssignedAccessRoleDomainError
     * as its error type.
     */
    public Either<AssignedAccessRoleDomainError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAccessesForFile(
            FileId forFile, SecutransferUserId actingUser) {
        var maybeFile = files.findById(forFile);
        if (maybeFile.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.FILE_DOES_NOT_EXIST));
        }

        var file = maybeFile.get();
        // Authorization is checked against the file's parent id, not the file id, so listing a
        // file's roles needs the list right on its containing node.
        var notAuthorized =
                authorizeActions.authorizeActions(file.getContainingDataroomId(), actingUser,
                        FilesAction.of(FilesActionName.LIST_ASSIGNED_ACCESS_ROLES, file.getParentId())
                );
        if (notAuthorized.isPresent()) {
            AssignedAccessRoleDomainErrorCode err = notAuthorized.get() == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                    ? AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_FILE
                    : AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES;

            return Result.fail(AssignedAccessRoleDomainError.from(err));
        }

        // Only roles on the file's parents are queried; the file itself is never passed to the
        // filter as a scope.
        var fileAccesses = assignedAccessRoles.findForFileParents(file);
        var fileAccessesStream = fileAccesses.stream()
                .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                .flatMap(Collection::stream);

        var filteredFileAccesses = filterHighestPriorityRolesPerUser(fileAccessesStream);

        var pending = pendingAssignedAccessRoles.findForFileParents(file);
        var filtered = filterHighestPriorityPendingRolesPerEmail(pending);


        return Result.success(Tuple.of(filteredFileAccesses, filtered));
    }
}
