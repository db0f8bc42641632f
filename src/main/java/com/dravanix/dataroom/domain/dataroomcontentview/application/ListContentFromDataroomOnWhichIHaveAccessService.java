/*
 * Lists the content under a folder or dataroom root for a user, after checking that the parent
 * exists, that its dataroom is available and that the user holds roles in that dataroom. A user
 * whose roles cover the parent gets one page of its content plus the path to the dataroom. A user
 * who only lies on the way to an accessible folder gets just the folders leading there, unpaged.
 * Anyone else gets an error code, and all lookups run in one read-only transaction.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentEntity;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.dataroom.domain.folder.model.AvailableFolders;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ListContentFromDataroomOnWhichIHaveAccessService {

    private final DataroomContentReceiver dataroomContent;

    private final AssignedAccessRoles assignedAccessRoles;

    private final AvailableFolders availableFolders;
    private final ValidatedParentResolver parentResolver;
    private final Datarooms datarooms;

    private final Ancestors ancestors;

    @Transactional(readOnly = true)
    public Either<DataroomContentErrorCode, DataroomContentEntity> listContentFromDataroomOnWhichIHaveAccess(
            final Pageable page,
            final String inParentId,
            final SecutransferUserId actingUserId,
            final Optional<DataroomContentType> type,
            final Optional<String> contentName
    ) {
        // An id that cannot be resolved and a dataroom that is missing or unavailable both yield
        // PARENT_DOES_NOT_EXIST, so callers cannot tell these cases apart.
        Either<?, Parent> parentEither = parentResolver.getParentEither(inParentId);
        if (Result.hasFailed(parentEither)) {
            return Result.fail(DataroomContentDomainErrorCode.PARENT_DOES_NOT_EXIST);
        }
        Parent success = Result.getSuccess(parentEither);

        Optional<Dataroom> containingDataroom = getContainingDataroom(success);
        if (containingDataroom.isEmpty() || !containingDataroom.get().isAvailable()) {
            return Result.fail(DataroomContentDomainErrorCode.PARENT_DOES_NOT_EXIST);
        }

        // Roles are looked up per dataroom, and having none there fails before any folder-level
        // check runs.
        Optional<AssignedAccessRolesForUserInDataroom> optionalAccessRoles = assignedAccessRoles.
                findForSecutransferUserForDataroom(
                        containingDataroom.get().getId(),
                        actingUserId);
        if (optionalAccessRoles.isEmpty()) {
            return Result.fail(DataroomContentDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM);
        }
        AssignedAccessRolesForUserInDataroom accessRoles = optionalAccessRoles.get();

        // Parents that are neither a Folder nor a Dataroom leave both flags false and end in
        // USER_HAS_NO_ACCESS_TO_FOLDER.
        boolean covers = false;
        boolean isParentOfAccessible = false;
        if (success instanceof Folder folder) {
            covers = accessRoles.covers(folder.asParentId());
            if (!covers) {
                // The ancestor check runs only when the folder itself is not covered, because
                // covering already grants the full listing.
                isParentOfAccessible = accessRoles.isParentOfFolderIHaveAccessTo(folder, ancestors);
            }
        } else if (success instanceof Dataroom dataroomParent) {
            covers = accessRoles.covers(dataroomParent.asParentId());
            // At the dataroom root this is always true, so any user with roles in the dataroom may
            // see the folders leading to what they can access.
            isParentOfAccessible = true;
        }

        if (covers) {
            return Result.success(getContentIHaveAccessTo(
                    actingUserId,
                    page,
                    type,
                    success.asParentId(),
                    contentName,
                    containingDataroom.get().isEncrypted()));
        } else if (isParentOfAccessible) {
            return Result.success(getParentsOfChildrenIHaveAccessTo(actingUserId, success.asParentId()));
        } else {
            return Result.fail(DataroomContentDomainErrorCode.USER_HAS_NO_ACCESS_TO_FOLDER);
        }
    }

    /**
     * A Dataroom parent is its own container; for a folder, the dataroom is loaded by the dataroom
     * id carried in its ParentId, and that lookup may come back empty.
     */
    private Optional<Dataroom> getContainingDataroom(Parent success) {
        Optional<Dataroom> containingDataroom;
        if (success instanceof Dataroom dataroom) {
            containingDataroom = Optional.of(dataroom);
        } else {
            containingDataroom = datarooms.findBy(success.asParentId().getInDataroomId());
        }
        return containingDataroom;
    }

    @NotNull
    private DataroomContentEntity getContentIHaveAccessTo(
            final SecutransferUserId actingUserId,
            final Pageable page,
            final Optional<DataroomContentType> type,
            final ParentId parentId,
            final Optional<String> contentName,
            final boolean isDataroomEncrypted) {
        final UUID id = parentId.getRawParentId().getId();
        // one item more than the page size is fetched to tell whether further pages exist
        var fetchedContent = dataroomContent
                .listContentOfDataroomV2WithLookahead(
                        id,
                        page,
                        type,
                        contentName,
                        actingUserId,
                        isDataroomEncrypted
                );
        // Example: page size 20 with 21 rows fetched gives hasMore true and the first 20 rows; 20
        // or fewer rows gives hasMore false and the list as it is.
        final boolean hasMore = fetchedContent.size() > page.getPageSize();
        final var items = hasMore
                ? fetchedContent.subList(0, page.getPageSize())
                : fetchedContent;
        // The path is listed from the parent id itself, independent of paging and filters.
        var path = dataroomContent.listPathToDataroom(id);
        return new DataroomContentEntity(items, path, hasMore);
    }

    @NotNull
    private DataroomContentEntity getParentsOfChildrenIHaveAccessTo(
            final SecutransferUserId actingUserId,
            final ParentId parentId
    ) {
        // Page, type and name filters play no part here; every folder found is returned and
        // hasMore is always false.
        var foldersWithChildrenUserHasAccessTo = availableFolders.getFoldersWithChildrenUserHasAccessToInParent(
                parentId,
                actingUserId);
        final UUID id = parentId.getRawParentId().getId();
        // This still reads the field, because the local list of the same name declared below is
        // not yet in scope.
        var path = dataroomContent.listPathToDataroom(id);

        List<DataroomContentItemEntity> dataroomContent = foldersWithChildrenUserHasAccessTo
                .stream()
                .map(DataroomContentItemEntity::new)
                .toList();

        return new DataroomContentEntity(
                dataroomContent,
                path,
                false);
    }


}
