/*
 * Exposes the setContentClassification GraphQL mutation. It checks a release flag, passes the
 * content and classification ids to the classification use case, and turns the outcome into a
 * view. Failures are thrown as exceptions rather than returned, so the GraphQL layer reports them
 * as errors.
 */
package com.dravanix.dataroom.domain.classification.graphql;

import com.dravanix.dataroom.domain.classification.application.ClassifyContent;
import com.dravanix.dataroom.domain.classification.application.ContentClassificationSaveRequest;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ReleaseFlagException;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;

@DgsComponent
@RequiredArgsConstructor
public class SetContentClassificationGraphQLService {
    private static final String RELEASE_FLAG = "dravanix.releaseFlags.dataroom.classification.enabled";

    /**
     * Read from the property named by RELEASE_FLAG; the Lombok setter also lets the value be
     * changed after construction.
     */
    @Value("${" + RELEASE_FLAG + "}")
    @Setter
    private boolean releaseFlagClassificationEnabled;

    private final ClassifyContent classifyContent;

    @DgsMutation(field = "setContentClassification")
    public ClassificationGraphQlView setContentClassification(UUID contentId, Integer classificationId) {
        // This check comes before any domain work, so a disabled flag rejects the call without
        // reaching the classification use case.
        if (!releaseFlagClassificationEnabled) {
            throw ReleaseFlagException.from(RELEASE_FLAG);
        }

        var resultEither = classifyContent.classify(new ContentClassificationSaveRequest(contentId, classificationId));

        if (Result.hasFailed(resultEither)) {
            // The failure's error code is passed as a supplier by method reference rather than as
            // an evaluated value.
            throw DomainErrorException.from(Result.getFailure(resultEither)::getErrorCode);
        }

        // When the result holds no new value, the view gets ClassificationId.NONE_VALUE instead.
        return ClassificationGraphQlView.from(resultEither.get().getNewValue().orElse(ClassificationId.NONE_VALUE));
    }
}
