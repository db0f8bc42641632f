/*
 * Assigns a classification to one file or folder on behalf of a user and returns either an error
 * or the resulting classification. The steps run in a fixed order: load the content, check the
 * CLASSIFY action for the user, reject content under a public link, ask ClassifyContent to apply
 * the request, record an activity entry, and map the operation result into the response. The first
 * failing step ends the chain with a Left, and later steps never run.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.classification.application.ClassifyContent;
import com.dravanix.dataroom.domain.classification.application.ContentClassificationOperationRequest;
import com.dravanix.dataroom.domain.classification.application.ContentClassificationOperationResult;
import com.dravanix.dataroom.domain.classification.application.CreateContentClassificationOperation;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.application.dto.DataroomContentClassification;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentClassificationError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentClassificationErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.PublicLinkCoverage;
import com.dravanix.dataroom.domain.dataroomcontent.model.actions.DataroomContentAction;
import com.dravanix.dataroom.domain.dataroomcontent.model.actions.DataroomContentActionName;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class ClassifyDataroomContent {
    private final LoadDataroomContent loadDataroomContent;
    private final AuthorizeActions authorizeActions;
    private final PublicLinkCoverage publicLinkCoverage;
    private final ClassifyContent classifyContent;
    private final LogClassificationActivity logClassificationActivity;

    public Either<DataroomContentError, DataroomContentClassification> classify(ContentId contentId, ClassificationId classificationId, SecutransferUser user) {
        var loadResult = loadDataroomContent.loadDataroomContent(contentId);
        // A load failure is passed through unchanged, so the caller sees the loader's own error
        // and not a classification error code.
        if (loadResult.isLeft()) {
            return Result.fail(loadResult.getLeft());
        }

        return classifyDataroomContent(classificationId, user, loadResult.get());
    }

    @NotNull
    private Either<DataroomContentError, DataroomContentClassification> classifyDataroomContent(ClassificationId classificationId,
                                                                                                SecutransferUser user, DataroomContent dataroomContent) {
        var authorizationResult = authorizeActions.authorizeActions(dataroomContent.getParentId(),
            user.getId(), DataroomContentAction.of(DataroomContentActionName.CLASSIFY, dataroomContent));
        // A present Optional means authorization was denied; whatever it holds is discarded and
        // replaced by USER_IS_NOT_AUTHORIZED.
        if (authorizationResult.isPresent()) {
            return Result.fail(DataroomContentClassificationError.from(DataroomContentClassificationErrorCode.USER_IS_NOT_AUTHORIZED));
        }
        // This runs before any change is requested, so content found to be publicly shared is
        // never sent for classification; targetOf chooses which id is checked.
        if (publicLinkCoverage.isPubliclyShared(targetOf(dataroomContent))) {
            return Result.fail(DataroomContentClassificationError.from(DataroomContentClassificationErrorCode.PUBLICLY_SHARED_CONTENT_CANNOT_BE_CLASSIFIED));
        }

        // Files are classified by their version set id, folders by their own content id
        ContentClassificationOperationRequest request;
        if (dataroomContent instanceof File file) {
            request = CreateContentClassificationOperation.from(ContentId.from(file.getFileVersionSetId().getId()), classificationId);
        } else {
            request = CreateContentClassificationOperation.from(dataroomContent.getContentId(), classificationId);
        }
        var classificationResult = classifyContent.classify(request);
        // The specific failure from ClassifyContent is replaced by the generic
        // CONTENT_CANNOT_BE_CLASSIFIED code.
        if (classificationResult.isLeft()) {
            return Result.fail(DataroomContentClassificationError.from(DataroomContentClassificationErrorCode.CONTENT_CANNOT_BE_CLASSIFIED));
        }

        // The activity is stored only after classify has returned success, and nothing here undoes
        // that classification if storing the activity fails.
        var activityLogResult = logClassificationActivity.storeActivity(dataroomContent, user, classificationResult.get());
        if (activityLogResult.isLeft()) {
            log.error("Failed to store activity for classified dataroomContent [{}].", dataroomContent.getContentId());
            // On this path the caller gets the activity log error even though the classification
            // step already succeeded.
            return Result.fail(activityLogResult.getLeft());
        }

        // Mapping can still fail, for example when there is no new value and the operation is not
        // a removal.
        return ContentClassificationOperationResultToDataroomContentClassification.map(classificationResult.get());
    }

    /**
     * For a folder, the folder itself is checked as a parent, so a link on that folder counts; for
     * a file, the file's parent is checked.
     */
    private static ParentId targetOf(DataroomContent dataroomContent) {
        return dataroomContent instanceof Folder folder ? folder.asParentId() : dataroomContent.getParentId();
    }
}
