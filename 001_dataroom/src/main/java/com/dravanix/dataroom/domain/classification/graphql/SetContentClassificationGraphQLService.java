package com.dravanix.dataroom.domain.classification.graphql;

import com.dravanix.dataroom.domain.classification.application.SetContentClassificationService;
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

    @Value("${" + RELEASE_FLAG + "}")
    @Setter
    private boolean releaseFlagClassificationEnabled;

    private final SetContentClassificationService setContentClassificationService;

    @DgsMutation(field = "setContentClassification")
    public ClassificationGraphQlView setContentClassification(UUID contentId, Integer classificationId) {
        if (!releaseFlagClassificationEnabled) {
            throw ReleaseFlagException.from(RELEASE_FLAG);
        }

        var resultEither = setContentClassificationService.set(contentId, classificationId);

        if (Result.hasFailed(resultEither)) {
            throw DomainErrorException.from(Result.getFailure(resultEither).getReason().getErrorCode());
        }

        return ClassificationGraphQlView.from(resultEither.get().classificationId().getValue());
    }
}
