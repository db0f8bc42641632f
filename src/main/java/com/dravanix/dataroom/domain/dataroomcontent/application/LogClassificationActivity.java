/*
 * Builds and stores an activity-log entry for a classification change on a file or folder.
 * storeActivity first looks up the content's dataroom. getActivityLogRequest then resolves the
 * content's path through getPath, maps the operation to a log type through getActivityType, and
 * picks the file or folder request factory by runtime type. Each step returns its first failure
 * unchanged, and nothing is logged in that case. Only a fully built request reaches
 * ActivityLogService.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.activity.application.ActivityLogRequest;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequestType;
import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.classification.application.ContentClassificationOperationResult;
import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LogClassificationActivity {

    protected final DataroomContentPathResolver pathResolver;

    protected final Datarooms datarooms;

    private final ActivityLogService activityLogService;

    /**
     * Steps run in a fixed order: path, then activity type, then request. For content that is
     * neither a File nor a Folder, getPath already fails with UNKNOWN_CONTENT_TYPE, so the final
     * return repeats that outcome for such content.
     */
    private Either<DataroomContentError, ActivityLogRequest> getActivityLogRequest(final DataroomContent dataroomContent, final SecutransferUser user, final ContentClassificationOperationResult contentClassificationOperationResult, final Dataroom dataroom){

        final Either<DataroomContentError, DataroomContentPath> path = getPath(dataroomContent);
        if(path.isLeft()){
            return Result.fail(path.getLeft());
        }

        final Either<DataroomContentError, ActivityLogRequestType> activityType = getActivityType(contentClassificationOperationResult);
        if(activityType.isLeft()){
            return Result.fail(activityType.getLeft());
        }

        if(dataroomContent instanceof File){

            // Each entry gets a fresh trace and the EXPLICIT trigger type. Previous and new
            // classification values are turned into strings when present and passed as null when
            // absent, so an empty previous value reaches the log as null.
            return Result.success(ActivityLogRequest.fileClassification(dataroom.getId(),dataroom.getName(), dataroomContent.getContentId().getId(), dataroomContent.getName(), path.get(), activityType.get(), UserActor.from(user), Trace.newTrace(), ActivityTriggerType.EXPLICIT, contentClassificationOperationResult.getPreviousValue().map(String::valueOf).orElse(null),contentClassificationOperationResult.getNewValue().map(String::valueOf).orElse(null)));

        }
        if(dataroomContent instanceof Folder){

            // Takes the same arguments as the file case but uses the folder factory, so the log
            // records the entry as a folder classification.
            return Result.success(ActivityLogRequest.folderClassification(dataroom.getId(),dataroom.getName(), dataroomContent.getContentId().getId(), dataroomContent.getName(), path.get(), activityType.get(), UserActor.from(user), Trace.newTrace(), ActivityTriggerType.EXPLICIT, contentClassificationOperationResult.getPreviousValue().map(String::valueOf).orElse(null),contentClassificationOperationResult.getNewValue().map(String::valueOf).orElse(null)));

        }
        return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.UNKNOWN_CONTENT_TYPE));

    }

    /**
     * This is a switch expression over the operation with no default branch, so it must name every
     * operation constant; adding a constant without a case here stops compilation. As written, it
     * never returns a failure.
     */
    private Either<DataroomContentError, ActivityLogRequestType> getActivityType(final ContentClassificationOperationResult contentClassificationOperationResult) {

        return switch (contentClassificationOperationResult.getOperation()) {
            case SET -> Result.success(ActivityLogRequestType.CLASSIFICATION_SET);
            case CHANGED -> Result.success(ActivityLogRequestType.CLASSIFICATION_CHANGED);
            case REMOVED -> Result.success(ActivityLogRequestType.CLASSIFICATION_DELETED);
        };

    }

    private Either<DataroomContentError, DataroomContentPath> getPath(final DataroomContent dataroomContent){

        // A file's path is resolved from its file-information id, while a folder's path is
        // resolved from its own id.
        if(dataroomContent instanceof File file){

            return Result.success(pathResolver.resolvePathFor(file.getFileInformation().getId()));

        }
        if(dataroomContent instanceof Folder folder){

            return Result.success(pathResolver.resolvePathFor(folder.getId()));

        }
        return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.UNKNOWN_CONTENT_TYPE));

    }

    /**
     * A missing dataroom fails with DATAROOM_DOES_NOT_EXIST before any path or type work. On
     * success the Void result carries null, because Void has no instance.
     */
    public Either<DataroomContentError, Void> storeActivity(final DataroomContent dataroomContent, final SecutransferUser user, final ContentClassificationOperationResult contentClassificationOperationResult) {

        final Optional<Dataroom> optionalDataroom = datarooms.findBy(dataroomContent.getContainingDataroomId());
        if(optionalDataroom.isEmpty()){
            return Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }

        final Either<DataroomContentError, ActivityLogRequest> activityLogRequest = getActivityLogRequest(dataroomContent, user, contentClassificationOperationResult, optionalDataroom.get());
        if(activityLogRequest.isLeft()){
            return Result.fail(activityLogRequest.getLeft());
        }

        // Reached only after the request was fully built; the outcome of this call is not
        // inspected before success is returned.
        activityLogService.storeActivity(activityLogRequest.get());
        return Result.success(null);

    }
}
