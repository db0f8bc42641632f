/*
 * Returns the activity history of a file version set, grouped by file, after checking that the
 * user may view activities where the newest version lives. Files supplies the versions and later
 * resolves content ids, AuthorizeActions decides access, and FileActivities supplies the paged
 * activity list.
 */
package com.dravanix.dataroom.domain.activity.application;

import com.dravanix.dataroom.domain.activity.model.ActivityLogType;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class ViewFileActivitiesIfAuthorized {

    private final FileActivities fileActivities;
    private final Files filesService;
    private final AuthorizeActions authorizeActions;

    public Either<DataroomContentErrorCode, Map<FileId, List<UnifiedFileActivityDTO>>> viewFileActivityIfAuthorized(
            FileVersionSetId fileVersionSetId,
            SecutransferUserId secutransferUserId,
            Pageable pageable) {

        // Loads every version unpaged so the newest one can be chosen; the caller's Pageable
        // applies only to the activity query.
        List<File> fileVersionSet = filesService.findAllByFileVersionSetIds(List.of(fileVersionSetId), Pageable.unpaged());
        if (fileVersionSet.isEmpty()) {
            return Result.fail(DataroomContentDomainErrorCode.FILE_NOT_FOUND);
        }
        // The parent of the highest version number decides authorization: with versions 1 and 3 in
        // different folders, version 3's folder is used. orElseThrow cannot fire because the list
        // was checked to be non-empty.
        ParentId parentId = fileVersionSet.stream()
                .max(Comparator.comparingLong(a -> a.getFileVersion().getVersion()))
                .map(file -> file.getParentId())
                .orElseThrow();

        // Check Authorization
        if (authorizeActions.authorizeActions(
                parentId,
                secutransferUserId,
                FilesAction.of(FilesActionName.VIEW_ACTIVITIES, parentId)
        ).isPresent()) {
            // A present value from authorizeActions is treated as a refusal.
            return Result.fail(DataroomContentDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_ACTIVITY);
        }

        // Find all activities for this fileVersionSet
        return Result.success(
                convertToMapWithFileId(fileActivities.findUnifiedActivitiesByFileVersionSetId(fileVersionSetId, pageable)));
    }

    /**
     * Groups activities by FileId, keeping repository order inside each list, while the map's key
     * order is unspecified. Entries whose type matches an ActivityLogType constant are treated as
     * holding a version-set UUID, resolved to that set's latest file; if none is found, the same
     * UUID is used as a FileId. Other entries use their content id as the FileId directly. Each
     * matching activity costs one file lookup.
     */
    private Map<FileId, List<UnifiedFileActivityDTO>> convertToMapWithFileId(List<UnifiedFileActivityDTO> activities) {
        Map<FileId, List<UnifiedFileActivityDTO>> result = new HashMap<>();
        activities.forEach(activity -> {
            var fileId =
            Arrays.stream(ActivityLogType.values()).anyMatch(v -> v.name().equals(activity.getType()))
                    ? filesService.findLatestByFileVersionSetId(FileVersionSetId.from(activity.getContentId())).map(File::id).orElse(FileId.from(activity.getContentId()))
                    : FileId.from(activity.getContentId());
            result.computeIfAbsent(fileId, fId -> new ArrayList<>()).add(activity);
        });

        return result;
    }
}
